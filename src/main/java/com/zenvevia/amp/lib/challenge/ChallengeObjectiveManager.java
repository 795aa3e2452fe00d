package com.zenvevia.amp.lib.challenge;

import com.zenvevia.amp.lib.item.Item;

import java.util.List;

/**
 * Holds the objectives of the challenge in progress: the list, the position of the next objective
 * and how many objectives have been answered.
 */
public class ChallengeObjectiveManager {

	private static List<Item> objectives;
	private static int position = 0;
	private static int completedObjectives = 0;

	/** Sets the objectives; the completed count becomes the number of them already answered. */
	public static void setObjectivesItemArray(List<Item> items) {
		objectives = items;
		completedObjectives = countAnsweredObjectives();
	}

	public static List<Item> getObjectiveItemArray() {
		return objectives;
	}

	/** The number of objectives, 0 when none were set. */
	public static int getTotalCount() {
		return objectives == null ? 0 : objectives.size();
	}

	public static void setPosition(int newPosition) {
		position = newPosition;
	}

	/**
	 * The first objective from the stored position on (wrapping to the start) that has no PASSED
	 * or FAILED status; the stored position when every objective is answered.
	 */
	public static int getCurrentPosition() {
		int total = getTotalCount();
		for (int k = 0; k < total; k++) {
			int i = (position + k) % total;
			if (!isAnswered(objectives.get(i))) {
				return i;
			}
		}
		return position;
	}

	/** The number of objectives in the list with a PASSED or FAILED status. */
	public static int countAnsweredObjectives() {
		int count = 0;
		for (int i = 0; i < getTotalCount(); i++) {
			if (isAnswered(objectives.get(i))) {
				count++;
			}
		}
		return count;
	}

	public static void setCompletedObjectives(int count) {
		completedObjectives = count;
	}

	public static int getCompletedObjectives() {
		return completedObjectives;
	}

	private static boolean isAnswered(Item objective) {
		String status = ChallengeObjectiveDBManager.getObjectiveStatusValue(objective.getId());
		return status != null && (status.equalsIgnoreCase("PASSED") || status.equalsIgnoreCase("FAILED"));
	}
}
