/*
 * Shows the war log in a list, switching the ViewFlipper to its second child when the log is
 * empty. Tapping an entry that carries an id opens a confirm dialog, and confirming adds that army
 * to the on-target list through OnTargetManager.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.ArmyItem;

public class WarLogActivity extends AppCompatActivity {

	private FirebaseAnalytics mFirebaseAnalytics;

	private Handler handler;
	public static final int REFRESH_MILISECONDS = 10000;
	public ListView warLogListView = null;
	private WarLogItemsAdapter warLogItemsAdapter = null;
	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_war_log);
		getSupportActionBar().hide();

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// Child 0 holds the list; it is shown first and is replaced only when the log turns out to
		// be empty.
		viewFlipper.setDisplayedChild(0);

		// The adapter and the click listener are attached only when there are entries, so an empty
		// log leaves the list with neither.
		if (WarLogManager.warLog.size() > 0) {
			ListView listView = (ListView) findViewById(R.id.warLogListView);

			// The adapter wraps the same static WarLogManager.warLog list that the click handler
			// indexes, so a tapped position maps to the entry drawn there.
			warLogItemsAdapter = new WarLogItemsAdapter(this,
					WarLogManager.warLog);
			listView.setAdapter(warLogItemsAdapter);
			warLogItemsAdapter.notifyDataSetChanged();
			// The click listener is attached after the adapter so that taps resolve against the
			// list just bound.
			onItemClick(listView);
		} else {
			viewFlipper.setDisplayedChild(1);
		}

		initListeners();
	}

	private void initListeners() {

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WarLogActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mFirebaseAnalytics.setCurrentScreen(WarLogActivity.this, "War Log",
				null /* class override */);

	}

	private void onItemClick(ListView listView) {

		if (listView == null) {
			return;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> listView,
					final View view, final int position, final long id) {

				final LogItem logItem = WarLogManager.warLog.get(position);
				// An entry without an id gives nothing to put on target, so the tap is ignored and
				// no dialog opens.
				if (logItem.getAttackerId() == null) {
					return;
				}

				GeneralDialogCallBack callback = new GeneralDialogCallBack() {

					@Override
					public void onOk() {
						// Add the target to the on-target list

						ArmyItem newArmy = new ArmyItem();
						newArmy.setName(logItem.getAttackerName());
						newArmy.setId(logItem.getAttackerId());
						OnTargetManager.setArmy(newArmy, WarLogActivity.this);
						Toast.makeText(WarLogActivity.this,
								"We got him on our target!!",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {

					}
				};

				// The dialog shows a title, a question naming the army and a longer explanation;
				// only onOk acts, because onCancel is empty.
				DialogManager.showGeneralDialog(WarLogActivity.this,
						getLayoutInflater(), "On Target", "Put '"
								+ logItem.getAttackerName() + "' on our target?",
						logItem.getAttackerName()
								+ " will be always shown on our attack range. "
								+ "You will be able to attack him back from the 'Attack Center'.",
						true, callback);

			}
		});
	}
}
