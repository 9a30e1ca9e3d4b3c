/*
 * Shows AppEntry rows, each with a name and an icon, in a RecyclerView, and turns a tap on a row
 * into assigning that app to the favorite slot that is currently selected. The adapter counts and
 * binds rows from items, while the click handler reads the listener's own apps list at the same
 * position, so both lists must keep the same order. After a slot is filled, the favorites panel is
 * shown and the apps panel is hidden.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteno.assistivetouch.R;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the caller sets it; a null list counts as zero rows.
     */
    public ArrayList<AppEntry> items;
    public final LayoutInflater inflater;
    /**
     * When non-null it must be a FavoriteView, because the click handler casts it to that type
     * outside the try block.
     */
    public SelectionListener listener;

    public AppListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        ArrayList<AppEntry> arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // Inflating with attachToRoot false leaves it to RecyclerView to attach the row.
        View inflate = this.inflater.inflate(R.layout.item_app, recyclerView, false);
        return new AppViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // This assumes items is non-null whenever a position is bound; getItemCount() returns 0 for a null
        // list, so that holds.
        AppEntry entry = this.items.get(position);
        appViewHolder.nameView.setText(entry.name);
        appViewHolder.iconView.setImageDrawable(entry.icon);
    }

    public interface SelectionListener {}

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;

        public AppViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.action_item_name);
            this.iconView = (ImageView) view.findViewById(R.id.action_item_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    AppListAdapter.SelectionListener selectionListener = AppListAdapter.this.listener;
                    if (selectionListener != null) {
                        // This can be RecyclerView.NO_POSITION (-1) while the layout is changing;
                        // the list lookup below then throws, and the catch swallows it.
                        int position = AppViewHolder.this.getAdapterPosition();
                        FavoriteView favoriteView = (FavoriteView) selectionListener;
                        // The slot index used when the selected slot has no tag.
                        int slotIndex = 0;
                        try {
                            if (favoriteView.selectedSlot != null) {
                                ArrayList<AppEntry> arrayList = favoriteView.apps;
                                if (arrayList != null) {
                                    AppEntry entry = arrayList.get(position);
                                    // The slot's first child is taken as its icon; if that child
                                    // is missing, the icon stays unchanged but the key is still
                                    // recorded.
                                    ImageView imageView = (ImageView) favoriteView.selectedSlot.getChildAt(0);
                                    if (imageView != null) {
                                        imageView.setImageDrawable(entry.icon);
                                    }
                                    // The slot's tag holds its index in the key list
                                    if (favoriteView.selectedSlot.getTag() != null) {
                                        // For example, a tag of "3" stores the app's key at index
                                        // 3 of slotKeys; a tag that is not a number throws here,
                                        // and the remaining steps are skipped.
                                        slotIndex = Integer.parseInt(favoriteView.selectedSlot.getTag().toString());
                                    }
                                    favoriteView.slotKeys.set(slotIndex, entry.key);
                                    // 0 is View.VISIBLE and 8 is View.GONE, so the UI switches
                                    // back from the app picker to the favorites view.
                                    favoriteView.favoritesPanel.setVisibility(0);
                                    favoriteView.appsPanel.setVisibility(8);
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.getMessage();
                        }
                    }
                }
            });
        }
    }
}
