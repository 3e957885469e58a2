/*
 * Holds one map's catalogue fields, which never change after construction. Only the lock flag can
 * change: it starts equal to premium and is changed only through setLocked. Serializable lets a
 * whole map be stored as a single Bundle value.
 */
package maps.minecraft.forminecraftpe.datamodel;

import java.io.Serializable;

/**
 * One downloadable map. A premium map starts locked. A Russian description of "0" means there is
 * none.
 */
public class Map implements Serializable {
    private String name;
    private String img;
    private String url;
    private String description;
    private String category;
    private String description_Ru;
    private String urlBackup;
    private String url2;
    private String urlBackup2;
    private boolean premium;
    private boolean locked;

    /**
     * Short form for a free map: the Russian description is "0" (none), the backup and second URLs
     * are empty, and since it is not premium it is also unlocked.
     */
    public Map(String name, String img, String url, String description, String category) {
        this(name, img, url, description, category, "0", "", "", "", false);
    }

    public Map(String name, String img, String url, String description, String category,
               String description_Ru, String urlBackup, String url2, String urlBackup2, boolean premium) {
        this.name = name;
        this.img = img;
        this.url = url;
        this.description = description;
        this.category = category;
        this.description_Ru = description_Ru;
        this.urlBackup = urlBackup;
        this.url2 = url2;
        this.urlBackup2 = urlBackup2;
        this.premium = premium;
        // Every premium map starts locked; MainActivity clears the lock after construction when
        // preferences hold an unlock for its name.
        this.locked = premium;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription_Ru() {
        return description_Ru;
    }

    public String getUrlBackup() {
        return urlBackup;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUrlBackup2() {
        return urlBackup2;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Only the lock changes; premium stays fixed, so an unlocked premium map still reports
     * isPremium true.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
