/*
 * RecyclerView adapter that lists profiles (name and address) and filters them by a search string.
 * It keeps the full list and the filtered list the view shows. addAll, remove and clearAll each
 * change the full list and then rerun filter with the last input. filter rebuilds the shown list
 * and notifies the view through DiffUtil. Both lists are guarded by the adapter's own monitor. A
 * tap on a row reports its ProfileModel to Callbacks. Partial rebinds apply the Bundle payloads
 * that DiffCallback produces.
 */
package com.zalvono.sylib.switchaccount.history.findhost.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.findhost.task.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    /**
     * Bundle keys written by getChangePayload and read by the payload overload of
     * onBindViewHolder.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView dsName;
        TextView ipAddress;
        LinearLayout linearLayout;

        private ViewHolder(View view) {
            super(view);

            dsName = view.findViewById(R.id.ds_name);
            ipAddress = view.findViewById(R.id.ip_address);
            linearLayout = view.findViewById(R.id.linearLayout);
            // Reads the model under the adapter lock and calls back outside it. An out-of-range
            // position, such as -1 while the item is being removed, is ignored.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallbacks == null) {
                        return;
                    }
                    ProfileModel profileModel;
                    synchronized (ProfileAdapter.this) {
                        int position = ViewHolder.this.getLayoutPosition();
                        if ((position < 0) || (position >= mFilteredProfileModels.size())) {
                            return;
                        }

                        profileModel = mFilteredProfileModels.get(position);
                    }

                    // use ProfileModel instead of position to avoid background thread change list
                    // after onClick called
                    mCallbacks.onClickProfileModel(profileModel);
                }
            });
        }
    }

    public interface Callbacks {

        void onClickProfileModel(ProfileModel profileModel);
    }

    /**
     * The full unfiltered set. addAll replaces its contents rather than appending to them.
     */
    private List<ProfileModel> mOriginalProfileModels = new ArrayList<>();
    /**
     * The rows the view currently shows. Since it is only rebuilt in filter, it is always the
     * subset of the full list that matches mInput, in the full list's order.
     */
    private List<ProfileModel> mFilteredProfileModels = new ArrayList<>();
    private Callbacks mCallbacks;
    /**
     * The last filter string, kept so that list changes apply it again. It is never null.
     */
    private String mInput = "";

    public ProfileAdapter(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Null or empty input is ignored, so this method cannot empty the list; clearAll does that.
     */
    public synchronized void addAll(List<ProfileModel> models) {
        if ((models == null) || (models.size() == 0)) {
            return;
        }

        mOriginalProfileModels.clear();
        mOriginalProfileModels.addAll(models);

        filter(mInput);
    }

    public synchronized void filter(String input) {
        mInput = (input == null) ? "" : input;

        List<ProfileModel> newModels = new ArrayList<>();
        for (ProfileModel profileModel : mOriginalProfileModels) {

            // Both the input and the stored text are lowercased, so matching ignores case.
            if ((TextUtils.isEmpty(mInput)) ||
                    profileModel.getAddress().toLowerCase().contains(mInput.toLowerCase()) ||
                    profileModel.getName().toLowerCase().contains(mInput.toLowerCase())) {

                newModels.add(profileModel);
            }
        }

        // The diff must be computed while mFilteredProfileModels still holds the old rows.
        // detectMoves is false, so a reordering is reported as removals and insertions.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(mFilteredProfileModels, newModels), false);

        boolean isCurrentEmpty = mFilteredProfileModels.isEmpty();
        mFilteredProfileModels.clear();
        mFilteredProfileModels.addAll(newModels);

        // If nothing was shown before, a full refresh is sent instead of the diff.
        if (isCurrentEmpty) {
            notifyDataSetChanged();
        } else {
            result.dispatchUpdatesTo(this);
        }
    }

    /**
     * Both the check and the removal use equals. A model that is not in the full list leaves
     * everything unchanged and sends no notification.
     */
    public synchronized void remove(ProfileModel profileModel) {
        if ((profileModel == null) || !mOriginalProfileModels.contains(profileModel)) {
            return;
        }

        mOriginalProfileModels.remove(profileModel);

        filter(mInput);
    }

    /**
     * Empties the full list. filter then diffs the shown rows away, or does a full refresh if no
     * rows were shown.
     */
    public synchronized void clearAll() {
        mOriginalProfileModels.clear();
        filter(mInput);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lan_ds_sa, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Reads the row under the adapter lock, so the position matches the count that getItemCount
     * reports.
     */
    @Override
    public void onBindViewHolder(ProfileAdapter.ViewHolder holder, int position) {
        synchronized (this) {
            ProfileModel profileModel = mFilteredProfileModels.get(position);

            // An empty name or address clears the view's text.
            if (!TextUtils.isEmpty(profileModel.getName())) {
                holder.dsName.setText(profileModel.getName());
            } else {
                holder.dsName.setText("");
            }

            if (!TextUtils.isEmpty(profileModel.getAddress())) {
                holder.ipAddress.setText(profileModel.getAddress());
            } else {
                holder.ipAddress.setText("");
            }
        }
    }

    /**
     * With no payloads it falls back to the full bind, because super calls the two-argument
     * overload. Otherwise only the first payload Bundle is applied, and only the fields whose keys
     * it holds are updated.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Bundle b = (Bundle) payloads.get(0);
            for (String key : b.keySet()) {
                switch (key) {
                    case KEY_ADDRESS:
                        String address = b.getString(KEY_ADDRESS, "");
                        if (!TextUtils.isEmpty(address)) {
                            holder.ipAddress.setText(address);
                        } else {
                            holder.ipAddress.setText("");
                        }
                        break;
                    case KEY_NAME:
                        String name = b.getString(KEY_NAME, "");
                        if (!TextUtils.isEmpty(name)) {
                            holder.dsName.setText(name);
                        } else {
                            holder.dsName.setText("");
                        }
                        break;
                }
            }
        }
    }

    @Override
    public synchronized int getItemCount() {
        return mFilteredProfileModels.size();
    }

    /**
     * Compares the old and new filtered lists for DiffUtil.
     */
    class DiffCallback extends DiffUtil.Callback {

        private List<ProfileModel> oldModels;
        private List<ProfileModel> newModels;

        DiffCallback(List<ProfileModel> oldModels, List<ProfileModel> newModels) {
            this.oldModels = oldModels;
            this.newModels = newModels;
        }

        @Override
        public int getOldListSize() {
            return oldModels.size();
        }

        @Override
        public int getNewListSize() {
            return newModels.size();
        }

        /**
         * Identity uses ProfileModel.equals, while contents compare only address and name. A model
         * that is still equal but has a changed name is therefore updated in place with a payload.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldModels.get(oldItemPosition).equals(newModels.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ProfileModel oldProfileModel = oldModels.get(oldItemPosition);
            ProfileModel newProfileModel = newModels.get(newItemPosition);

            return new EqualsBuilder().append(oldProfileModel.getAddress(), newProfileModel.getAddress())
                    .append(oldProfileModel.getName(), newProfileModel.getName())
                    .isEquals();

        }

        /**
         * Only the fields that differ go into the Bundle. For example, old name "A", new name "B"
         * and an unchanged address give a Bundle holding only KEY_NAME = "B".
         */
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            ProfileModel oldProfileModel = oldModels.get(oldItemPosition);
            ProfileModel newProfileModel = newModels.get(newItemPosition);

            Bundle diff = new Bundle();

            if (!TextUtils.equals(oldProfileModel.getAddress(), newProfileModel.getAddress())) {
                diff.putString(KEY_ADDRESS, newProfileModel.getAddress());
            }

            if (!TextUtils.equals(oldProfileModel.getName(), newProfileModel.getName())) {
                diff.putString(KEY_NAME, newProfileModel.getName());
            }

            return diff;
        }
    }
}
