/*
 * Binds a list of Map entries to compact card rows in a RecyclerView, showing each map's name and
 * category, and passes taps to an AllMapsAdapterListener supplied by the owning fragment. Each
 * row's view type comes from its premium and locked flags, and the type picks between a plain and
 * a premium card layout. The adapter only reads the list it was given, so callers change that list
 * and then notify the adapter.
 */
package maps.minecraft.forminecraftpe.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.datamodel.Map;

import minecraft.mod.ironman.R;

public class AllMapsAdapter extends RecyclerView.Adapter<AllMapsAdapter.ViewHolder> {

    /**
     * Handed unchanged to every ViewHolder this adapter creates, so all rows report to one
     * listener.
     */
    public AllMapsAdapterListener listenerComingFromFragment;
    private ArrayList<Map> mDataset;

    /**
     * Holds one row's views and routes its clicks: the button reports a button click, and the card
     * or its first text view reports a card click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AllMapsAdapterListener listenerFromFragmentForEveryViewholder;
        public TextView mTextView;
        public TextView mTextView2;
        public Button mButton;
        public ViewHolder(CardView cardView, AllMapsAdapterListener outerListener) {
            super(cardView);
            listenerFromFragmentForEveryViewholder = outerListener;
            mTextView = (TextView) cardView.findViewById(R.id.textView);
            mTextView2 = (TextView) cardView.findViewById(R.id.textView2);
            mTextView.setOnClickListener(this);
            cardView.setOnClickListener(this);
            mButton = (Button) cardView.findViewById(R.id.button);
            // The button is looked up conditionally because the plain and premium rows come from
            // different layout resources; it is wired and tagged only when the inflated card
            // contains it.
            if (mButton!=null){
                mButton.setOnClickListener(this);
                mButton.setTag("btn");
            }
        }

        @Override
        public void onClick(View view) {
            // Forward the click to the fragment's listener
            int currentPosition = getPosition();
            // Any view other than the button counts as a card click; the position is read at click
            // time, so it matches the row's current place in the list.
            if (view.equals(mButton)){
                listenerFromFragmentForEveryViewholder.onButtonClicked(view, currentPosition);
            }else{
                listenerFromFragmentForEveryViewholder.onCardClicked(view, currentPosition);
            }
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AllMapsAdapter(ArrayList<Map> myMapsSet, AllMapsAdapterListener outerListener) {
        listenerComingFromFragment = outerListener;
        mDataset = myMapsSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AllMapsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        CardView v;
        // Type 0 (free) gets the plain compact layout, while types 1 and 2 both get the premium
        // one, so locked and unlocked premium rows differ only in the button state set during
        // binding.
        if (viewType == 0) {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_compact, parent, false);
        } else {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_compact_premium, parent, false);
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
        holder.mTextView2.setText(mDataset.get(position).getCategory());
        // Only premium rows touch the button: it gets the unlock label and is shown while the map
        // is locked, or set to GONE (taking no space) once unlocked. RecyclerView reuses holders
        // only within one view type, so a premium holder never ends up bound to a free row here.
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

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for free maps, 1 for locked premium maps and 2 for unlocked premium ones; for
        // example, a premium map whose isLocked() is false gives 2. Separate types also keep
        // separate recycling pools.
        return mDataset.get(position).isPremium() ? (mDataset.get(position).isLocked() ? 1 : 2) : 0;
    }
}
