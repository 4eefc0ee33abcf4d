/*
 * Binds TutorialModel entries to a RecyclerView grid: each card shows a description and an image
 * loaded by Picasso from the tutorial's image reference. A play icon on the card opens
 * VideoPlayActivity with the tutorial's URL. View holders are created from category_grid_item and
 * keep the card's three views; binding only fills them and replaces the click listener. The
 * tutorial list is kept by reference, and item ids are positions.
 */
package com.beldevia.bionicgym.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.VideoPlayActivity;
import com.beldevia.bionicgym.models.TutorialModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TutorialsDashboardAdapter extends RecyclerView.Adapter<TutorialsDashboardAdapter.ProductViewHolder> {

    private int selectedPosition;
    Context context;
    private ArrayList<TutorialModel> tutorialArrayList;
    public static LayoutInflater inflater = null;

    public TutorialsDashboardAdapter(Context context, ArrayList<TutorialModel> tutorialArrayList) {
        this.context = context;
        this.tutorialArrayList = tutorialArrayList;

        // Static and shared across instances, and not used for inflation here; onCreateViewHolder
        // inflates through the parent's context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView category_imageview;
        public ImageView video_play_icon;
        public AppCompatTextView category_text;

        public ProductViewHolder(View itemView) {
            super(itemView);
            category_imageview =  itemView.findViewById(R.id.category_imageview);
            video_play_icon =  itemView.findViewById(R.id.video_play_icon);
            category_text =  itemView.findViewById(R.id.category_text);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view, which RecyclerView does itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {

        try {

            holder.category_text.setText(tutorialArrayList.get(position).getTutDescr());
            try {
                // Loading errors are caught as Throwable so a failing image load does not prevent
                // the click listener below from being set.
                try{
                    Picasso.get().load(tutorialArrayList.get(position).getTutImage())
                            .into(holder.category_imageview);
                }catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // position is captured at bind time; if items move without a rebind, a tap opens the
            // URL of the item that was bound at that index.
            holder.video_play_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, VideoPlayActivity.class);
                    // The "play_url" extra carries the tutorial's URL to VideoPlayActivity.
                    i.putExtra("play_url",tutorialArrayList.get(position).getTutURL());
                    context.startActivity(i);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count follows the list directly, so changes made to the caller's list appear after
        // the adapter is notified.
        return tutorialArrayList.size();
    }

}
