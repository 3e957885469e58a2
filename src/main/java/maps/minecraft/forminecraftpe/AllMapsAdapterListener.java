/*
 * Callback contract through which the map card adapter reports a click, giving the clicked view
 * and the card's adapter position.
 */
package maps.minecraft.forminecraftpe;

import android.view.View;

/**
 * Receives the clicks of a map card: on its button, or on the card itself (title, image, card).
 */
public interface AllMapsAdapterListener {
    void onCardClicked(View view, int position);

    void onButtonClicked(View view, int position);
}
