package com.zenvevia.amp.lib.datacollection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;

/**
 * A user data collection form: the form item's name, one text field per label of its
 * {@code Fields} extra (comma-separated, e.g. {@code "Name,Email"}) and a submit button.
 * Submit records the form in the "DataCollectionSubmitted" preferences under its id and returns
 * RESULT_OK; back returns {@link #RESULT_BACK}, which closes the screen that opened the form.
 */
public class DataCollectionFormActivity extends AppCompatActivity {

	public static final int RESULT_BACK = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_collection_form);
		Item item = (Item) getIntent().getSerializableExtra("Item");
		setTitle(item.getName());
		((TextView) findViewById(R.id.data_collection_form_name)).setText(item.getName());

		String fields = item.getItemExtraProperty("Fields");
		if (fields != null) {
			LinearLayout fieldsLayout = (LinearLayout) findViewById(R.id.data_collection_form_fields);
			for (String label : fields.split(",")) {
				EditText field = new EditText(this);
				field.setHint(label.trim());
				fieldsLayout.addView(field);
			}
		}

		findViewById(R.id.data_collection_form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences(DataCollectionFormManager.SUBMITTED_PREFS, Context.MODE_PRIVATE).edit()
						.putBoolean(String.valueOf(getIntent().getIntExtra("Id", 0)), true).apply();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_BACK);
		finish();
	}
}
