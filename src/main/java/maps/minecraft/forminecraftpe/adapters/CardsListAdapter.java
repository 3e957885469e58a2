/*
 * Binds maps to large image cards in a RecyclerView, showing each map's name and a picture loaded
 * by Picasso, and passes taps to an AllMapsAdapterListener from the owning fragment. As in the
 * compact list, a map's premium and locked flags choose its view type, and the type chooses
 * between a plain and a premium large layout. Data, context and listener are fixed at
 * construction; the list is only read, so its owner changes it and then notifies the adapter.
 */
package maps.minecraft.forminecraftpe.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.datamodel.Map;

import minecraft.mod.ironman.R;

public class CardsListAdapter extends RecyclerView.Adapter<CardsListAdapter.ViewHolder> {

    public AllMapsAdapterListener listenerComingFromFragment;
    private ArrayList<Map> mDataset;
    /**
     * Used only to give Picasso a context while binding.
     */
    private Context context;
    /**
     * Gives 0 for free, 1 for locked premium and 2 for unlocked premium; onCreateViewHolder only
     * tells 0 apart from the rest.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).isPremium() ? (mDataset.get(position).isLocked() ? 1 : 2) : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mTextView;
        public ImageView mImgView;
        public AllMapsAdapterListener listenerFromFragmentForEveryViewholder;
        public Button mButton;
        public ViewHolder(CardView cardView, AllMapsAdapterListener outerListener) {
            super(cardView);
            listenerFromFragmentForEveryViewholder = outerListener;
            mTextView = (TextView) cardView.findViewById(R.id.textView);
            mTextView.setOnClickListener(this);
            cardView.setOnClickListener(this);
            // Turning off corner-overlap prevention stops the card from adding inner padding to
            // keep content clear of its rounded corners, so the image can reach the card edges.
            cardView.setPreventCornerOverlap(false);
            mImgView = (ImageView) cardView.findViewById(R.id.imageView);
            // The image is wired too, so a tap on the picture also counts as a card click.
            mImgView.setOnClickListener(this);
            mButton = (Button) cardView.findViewById(R.id.button);
            // Only premium layouts contain the button, so it is wired only when the lookup finds
            // it.
            if (mButton!=null)mButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forward the click to the fragment's listener
            int currentPosition = getPosition();
            // Only the button produces a button click; the card, title and image all produce card
            // clicks at the position the row holds when tapped.
            if (view.equals(mButton)){
                listenerFromFragmentForEveryViewholder.onButtonClicked(view, currentPosition);
            }else{
                listenerFromFragmentForEveryViewholder.onCardClicked(view, currentPosition);
            }
        }
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public CardsListAdapter(ArrayList<Map> myMapsSet, Context _context, AllMapsAdapterListener outerListener) {
        listenerComingFromFragment = outerListener;
        mDataset = myMapsSet;
        context = _context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CardsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        CardView v;
        // A free map (type 0) gets the plain large card, and both premium types get the premium
        // card with its button.
        if (viewType == 0) {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_large, parent, false);
        } else {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_large_premium, parent, false);
        }

        ViewHolder vh = new ViewHolder(v, listenerComingFromFragment);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTextView.setText(mDataset.get(position).getName());
        // Picasso loads the image asynchronously, and fit() scales it to the ImageView's measured
        // size, which delays the request until the view is laid out. Calling into() again on a
        // recycled holder replaces that view's earlier request.
        Picasso.with(context).load(mDataset.get(position).getImg()).fit().into(holder.mImgView);

        // The button exists only in premium rows: it gets the unlock label and stays visible while
        // the map is locked, and is GONE once unlocked.
        if (mDataset.get(position).isPremium()){
            holder.mButton.setText(R.string.btn_unlock);
            holder.mButton.setVisibility(mDataset.get(position).isLocked() ? View.VISIBLE : View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
