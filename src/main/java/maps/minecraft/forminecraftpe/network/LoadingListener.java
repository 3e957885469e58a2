/*
 * Exactly one of the two methods is called per download, after the progress dialog closes.
 */
package maps.minecraft.forminecraftpe.network;

/**
 * Told on the main thread how a map download ended.
 */
public interface LoadingListener {
    void loadingFinished();

    void onFailure();
}
