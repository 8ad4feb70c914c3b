/*
 * Adapts missions to rows that show an image loaded through Glide, the title, a fixed reward icon
 * and the army's progress. The progress comes from ArmyManager.army's mission progress map, keyed
 * by the mission id. A row gets its completed overlay only at exactly 100 percent. Rows are
 * recycled when the list hands one back, and any failure while filling returns the row as it
 * stands.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivofen.gota.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.Mission;

import java.util.List;

/**
 * Mission rows. Progress is the army's percentage for the mission, where 100 means completed.
 */
public class MissionsItemsAdapter extends BaseAdapter {

    List<Mission> missions;
    private View root = null;
    Context context;
    RequestOptions options = null;

    public MissionsItemsAdapter(Context context, List<Mission> missions) {
        this.context = context;
        this.missions = missions;
        // The same center-crop options are applied to every image load.
        options = new RequestOptions();
        options.centerCrop();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // Only a missing row is inflated, and a recycled one is filled again in place.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.mission_item_content, parent, false);

            } else {

                root = convertView;

            }

            Mission mission = missions.get(position);
            ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
            // The image name is resolved to a resource id by ImageUtils, and Glide loads that into
            // the row's image view.
            Glide.with(context).load(ImageUtils.getImageByName(mission.getImageName())).apply(options).into(imageView);

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(mission.getTitle());

            // A won mission also gives a supply crate.
            ImageView rewardImageView = (ImageView) root.findViewById(R.id.rewardImageView);
            rewardImageView.setImageResource(R.drawable.reward1_small);

            // The map's value is unboxed to int; a mission with no entry throws here and lands in
            // the catch, so the row keeps its old progress views.
            int progressPercents = ArmyManager.army.getMissionsProgress().get(mission.getId());
            ProgressBar progress = (ProgressBar) root.findViewById(R.id.progress);
            // With the maximum at 100, the stored percentage maps straight onto the bar, so 45
            // fills it to 45 percent.
            progress.setMax(100);
            progress.setProgress(progressPercents);

            TextView progressValue = (TextView) root.findViewById(R.id.progressValue);
            progressValue.setText(progressPercents + "%");

            FrameLayout isCompletedView = (FrameLayout) root.findViewById(R.id.isCompletedView);
            // Only exactly 100 counts as completed; 99 leaves the overlay hidden.
            isCompletedView.setVisibility(progressPercents == 100 ? View.VISIBLE : View.GONE);

            return root;
        } catch (Exception ex) {

        }

        // Reached only after an exception; it returns the row as far as it was filled.
        return root;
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
        // Every row reports id 0.
        return 0;
    }
}
