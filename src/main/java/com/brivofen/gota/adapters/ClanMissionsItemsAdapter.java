/*
 * Binds Mission entries to rows of the clan_mission_item_content layout and shows the clan's
 * progress on each. A mission counts as daily when its title contains daily. Daily missions
 * measure ArmyManager.clan's successful attacks in the last 24 hours against 50, and other
 * missions measure its 7-day count against 300. A completed overlay appears once the target is
 * met.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivofen.gota.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.Mission;

import java.util.List;

public class ClanMissionsItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    List<Mission> missions;
    private View root = null;
    Context context;
    ImageView imageView;
    TextView title;
    ProgressBar progress;
    TextView progressValue;
    ImageView rewardImageView;
    FrameLayout isCompletedView;
    RequestOptions options = null;

    public ClanMissionsItemsAdapter(Context context, List<Mission> missions) {
        this.context = context;
        this.missions = missions;
        // One RequestOptions with center crop is built once and applied to every Glide image load.
        options = new RequestOptions();
        options.centerCrop();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.clan_mission_item_content, parent, false);

            } else {

                root = convertView;

            }

            imageView = (ImageView) root.findViewById(R.id.imageView);
            Glide.with(context).load(ImageUtils.getImageByName(missions.get(position).getImageName())).apply(options).into(imageView);
            rewardImageView = (ImageView) root.findViewById(R.id.rewardImageView);

            title = (TextView) root.findViewById(R.id.title);
            String titleString = missions.get(position).getTitle();
            title.setText(titleString);

            // The match is case-insensitive and may fall anywhere in the title, so Daily Raid
            // counts as daily and Weekly Raid does not.
            boolean isDailyMission = titleString.toLowerCase().contains("daily");
            rewardImageView.setImageResource(isDailyMission ? R.drawable.reward1_small : R.drawable.reward2_small);

            progress = (ProgressBar) root.findViewById(R.id.progress);
            // The maximum is set before the progress because ProgressBar clamps progress to its
            // current max; setting 120 first under the default max of 100 would store 100.
            progress.setMax(isDailyMission ? 50 : 300);
            // With no clan the bar shows 0. Counts above the max are clamped, so 73 daily attacks
            // display as 50/50 in progressValue.
            progress.setProgress(ArmyManager.clan == null ? 0 : (int) (isDailyMission ? ArmyManager.clan.getSuccessfullAttacks24Hours() : ArmyManager.clan.getSuccessfullAttacks7Days()));

            progressValue = (TextView) root.findViewById(R.id.progressValue);
            progressValue.setText(progress.getProgress() + "/" + progress.getMax());

            isCompletedView = (FrameLayout) root.findViewById(R.id.isCompletedView);
            // Reset to GONE first so a recycled row that showed a completed mission does not keep
            // the overlay.
            isCompletedView.setVisibility(View.GONE);

            if (ArmyManager.clan != null) {
                // The thresholds match the maxima set above: 50 for daily missions and 300
                // otherwise.
                if (isDailyMission && ArmyManager.clan.getSuccessfullAttacks24Hours() >= 50) {
                    isCompletedView.setVisibility(View.VISIBLE);
                } else if (!isDailyMission && ArmyManager.clan.getSuccessfullAttacks7Days() >= 300) {
                    isCompletedView.setVisibility(View.VISIBLE);
                }
            }

            return root;
        } catch (Exception ex) {

        }

        // Reached only after an exception; the row is returned as far as binding got.
        return root;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return missions.size() == 0;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Mission getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
