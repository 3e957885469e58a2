/*
 * Contract that MainActivity looks for among each tab's child fragments after a rewarded unlock.
 */
package maps.minecraft.forminecraftpe.network;

/**
 * A shown map list that refreshes itself when the map data changes, for example after an unlock.
 */
public interface DataChangeListener {
    void onDataChanged();
}
