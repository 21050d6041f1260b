/*
 * Describes the chosen wallpaper, defaulting to kind 2 with a bundled asset path.
 */
package com.valbelix.beidanci.entity;

public class WallpaperSettings {
    public String wallpaperPath = "wallpaper/wp01.jpg";
    public String url = "";
    public String thumbUrl = "";
    public int kind = 2;
    public String source = null;

    @Override
    public boolean equals(Object o) {
        if (o instanceof WallpaperSettings) {
            WallpaperSettings other = (WallpaperSettings) o;
            if (kind == other.kind) {
                if (kind == 1) {
                    return true;
                } else if (kind == 0) {
                    return true;
                } else if (wallpaperPath.equals(other.wallpaperPath)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
