package com.zenvevia.amp.lib.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.button.AmpButton;
import com.zenvevia.amp.lib.item.Item;

import java.util.List;

/**
 * Shows a trivia objective of a challenge: the question is the item's content, the answers are
 * its extras {@code Answer1}, {@code Answer2}, ... (read up to the first missing number), and
 * {@code CorrectAnswer} is the number of the right answer (for example {@code "2"}).
 * An answer stores PASSED or FAILED for the objective, unlocks the next objective when it is
 * LOCKED, moves the challenge on and, while objectives remain, reopens the challenge so the next
 * objective opens.
 */
public class TriviaObjectiveActivity extends AmpFragmentActivity {

	private Item item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (Item) getIntent().getSerializableExtra("Item");
		setTitle(item.getName());
		ViewGroup container = (ViewGroup) mView.findViewById(R.id.fragment_container);
		View view = getLayoutInflater().inflate(R.layout.trivia_objective_view, container, true);
		((TextView) view.findViewById(R.id.trivia_question)).setText(item.getContent());

		LinearLayout answers = (LinearLayout) view.findViewById(R.id.trivia_answers);
		for (int i = 1; item.getItemExtraProperty("Answer" + i) != null; i++) {
			final int answer = i;
			AmpButton button = new AmpButton(this);
			button.setText(item.getItemExtraProperty("Answer" + i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(answer);
				}
			});
			answers.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void answer(int answer) {
		String status = String.valueOf(answer).equals(item.getItemExtraProperty("CorrectAnswer")) ? "PASSED" : "FAILED";
		if (ChallengeObjectiveDBManager.getObjectiveStatusValue(item.getId()) == null) {
			ChallengeObjectiveDBManager.insertIntoObjectivesTable(item.getId(), item.getParentId(), status, answer, -1, false);
		} else {
			ChallengeObjectiveDBManager.updateObjectiveStatus(item.getId(), status);
		}

		List<Item> objectives = ChallengeObjectiveManager.getObjectiveItemArray();
		for (int i = 0; i < ChallengeObjectiveManager.getTotalCount(); i++) {
			if (objectives.get(i).getId() == item.getId()) {
				ChallengeObjectiveManager.setPosition(i + 1);
				if (i + 1 < objectives.size()) {
					int nextId = objectives.get(i + 1).getId();
					if ("LOCKED".equalsIgnoreCase(ChallengeObjectiveDBManager.getObjectiveStatusValue(nextId))) {
						ChallengeObjectiveDBManager.updateObjectiveStatus(nextId, "UNLOCKED");
					}
				}
			}
		}
		ChallengeObjectiveManager.setCompletedObjectives(ChallengeObjectiveManager.countAnsweredObjectives());

		if (ChallengeObjectiveManager.getTotalCount() - ChallengeObjectiveManager.getCompletedObjectives() > 0) {
			// Replaces the list screen that opened this objective; the new one opens the next objective.
			Intent intent = LibraryApplication.getNavigationManager().getIntentForItemId(item.getParentId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}
