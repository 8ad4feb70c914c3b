/*
 * Maps display names to drawable ids through a static table filled once at class load, with a
 * reflective fallback for map icons. getImageByName checks the table first. Only when a name
 * ending in " small" is missing there does it build a slug and ask R.drawable for a field
 * small_<slug>, returning null if none exists. getAnimationCorrection uses the same lookup, so an
 * animation gets a correction only if its suffixed name is in the table. scaleImage and
 * rotateDrawable both rasterise through toBitmap, which draws the Drawable into a new ARGB_8888
 * bitmap and then restores its bounds.
 */
package com.brivofen.gota.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivofen.gota.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the drawable of a unit, building, reward, weather or mission by its name, with no Context.
 * "<name> small" is the map icon small_<slug>, the slug being the name in lower case with every
 * run of other characters than a-z and 0-9 made one "_" ("SU-57 Sukhoi " gives small_su_57_sukhoi).
 */
public class ImageUtils {

    /**
     * The suffix includes its leading space, and the slug is built from whatever comes before it.
     */
    private static final String SMALL = " small";
    /**
     * Only the three explosion keys carry this suffix, and getAnimationCorrection matches it
     * anywhere in the name with contains().
     */
    private static final String SMALL_ANIM = " small_anim";
    /**
     * Written only in the static block below and only read after class initialisation.
     */
    private static final Map<String, Integer> IMAGES = new HashMap<String, Integer>();

    static {
        IMAGES.put("Power Plant", R.drawable.factory_big);
        IMAGES.put("Resource Mine", R.drawable.pump_jack_big_00000);
        IMAGES.put("Barracks", R.drawable.barracks_big);
        IMAGES.put("Missile Control Center", R.drawable.missile_center_big);
        IMAGES.put("Light Factory", R.drawable.hanger_jeep_big);
        IMAGES.put("Research Labs", R.drawable.skyscraper_1_big);
        IMAGES.put("Heavy Factory", R.drawable.hanger_tank_big);
        IMAGES.put("Air port", R.drawable.hangar_planes_big);
        IMAGES.put("Intelligence Center", R.drawable.intel_center_big);
        IMAGES.put("Sea Port", R.drawable.sea_port_big);

        IMAGES.put("Bunker", R.drawable.bunker_left_big);
        IMAGES.put("Watch Tower", R.drawable.watchtower_soldiers_big);
        IMAGES.put("Sea Mine", R.drawable.sea_mine_big);
        IMAGES.put("Anti aircraft", R.drawable.anti_air_big);
        IMAGES.put("Anti Missiles", R.drawable.anti_missiles_big);
        IMAGES.put("Scan Jammer Vehicle", R.drawable.anti_radar_big);

        IMAGES.put("Parachuter", R.drawable.parachuter_big);
        IMAGES.put("Spy", R.drawable.spy_big);
        // This key ends in a space, so an exact lookup must include that space; the " small"
        // fallback trims, so "SU-57 Sukhoi  small" still becomes su_57_sukhoi.
        IMAGES.put("SU-57 Sukhoi ", R.drawable.su_57_shukhoi_big);
        IMAGES.put("F22 Raptor", R.drawable.f22_raptor_big);
        IMAGES.put("Avron Vulcan", R.drawable.avron_vulcan_big);
        IMAGES.put("MQ9 Reaper", R.drawable.mq9_reaper_big);
        IMAGES.put("RQ4 Global Hawk", R.drawable.rq4_globalhawk_big);
        IMAGES.put("Musudan Missile", R.drawable.musudan);
        IMAGES.put("H-14 Missile", R.drawable.h14);
        IMAGES.put("Foster", R.drawable.foster_big);
        IMAGES.put("Kidd Destroyer", R.drawable.kidd_destroyer_big);
        IMAGES.put("CVN 78 Super Carrier", R.drawable.cvn_78_super_carrier_big);
        // These five entries reuse the Musudan drawable, so all of them resolve to the same id.
        IMAGES.put("Parachute Vehicle", R.drawable.musudan);
        IMAGES.put("Nuclear Bomber", R.drawable.musudan);
        IMAGES.put("Satelite Scan", R.drawable.musudan);
        IMAGES.put("Stealth Strike", R.drawable.musudan);
        IMAGES.put("Sea Commando Strike", R.drawable.musudan);

        // Reward, weather and mission keys are upper-case and matched exactly, so the case must
        // agree.
        IMAGES.put("CRYSTALS", R.drawable.crystals_10);
        IMAGES.put("RESOURCES", R.drawable.internal_gold_max);

        IMAGES.put("CLEAR", R.drawable.weather_clear);
        IMAGES.put("FAIR", R.drawable.weather_fair);
        IMAGES.put("LOW", R.drawable.weather_low);

        IMAGES.put("FIND_AND_RESCUE", R.drawable.mission_find_and_rescue);
        IMAGES.put("DESTROY_TURBINES", R.drawable.mission_destroy_turbines);
        IMAGES.put("DESTROY_POWER_PLANTS", R.drawable.mission_destroy_power_plants);
        IMAGES.put("DESTROY_AIR_FORCES", R.drawable.mission_destroy_air_forces);
        IMAGES.put("DESTROY_SEA_PORTS", R.drawable.mission_destroy_sea_ports);
        IMAGES.put("DISCOVER_ENEMY", R.drawable.mission_discover_enemy);

        // Each key is the name plus SMALL_ANIM, for example "EXPLOSION_SMALL small_anim".
        IMAGES.put("EXPLOSION_SMALL" + SMALL_ANIM, R.drawable.anim_explosion_small);
        IMAGES.put("EXPLOSION_BIG_1" + SMALL_ANIM, R.drawable.anim_explosion_big_1);
        IMAGES.put("EXPLOSION_BIG_2" + SMALL_ANIM, R.drawable.anim_explosion_big_2);
    }

    /**
     * The drawable id for the name, or null when there is none.
     */
    public static Integer getImageByName(String name) {
        // The match is exact and case-sensitive; name must not be null, because the endsWith check
        // below would throw.
        Integer image = IMAGES.get(name);
        // A name ending in " small_anim" does not end in " small", so animation names resolve only
        // through the table.
        if (image == null && name.endsWith(SMALL)) {
            // Worked example: "Air port small" becomes "air port" and then "air_port"; the second
            // replaceAll strips an underscore left at either end by punctuation, so "(x) small"
            // becomes "_x_" and then "x".
            String slug = name.substring(0, name.length() - SMALL.length()).toLowerCase(Locale.ENGLISH).trim()
                    .replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
            try {
                // Reads the static int field of the generated R.drawable class; a missing field
                // throws.
                image = R.drawable.class.getField("small_" + slug).getInt(null);
            } catch (Exception e) {
                // Any exception here, not only a missing field, yields null for "no image".
                return null;
            }
        }
        return image;
    }

    /**
     * Offset of an animation from its map position: none for the animations there are, null for
     * any other name.
     */
    public static Point getAnimationCorrection(String animName) {
        // Names from the table with the suffix get a zero offset and every other name gets null;
        // for example, "EXPLOSION_BIG_1 small_anim" gives (0,0) and "Bunker" gives null.
        return animName.contains(SMALL_ANIM) && getImageByName(animName) != null ? new Point(0, 0) : null;
    }

    /**
     * The placeholders are drawn at the size they are shown at, so no name needs a correction.
     */
    public static LongPoint getSizeCorrection(String name) {
        // Returns null for every name, so callers must treat null as "no correction".
        return null;
    }

    public static Drawable scaleImage(Drawable image, int width, int height, Context context) {
        // The bitmap is exactly width×height and the drawable is drawn to fill it; the result is a
        // new Drawable, and toBitmap puts the input's bounds back.
        return new BitmapDrawable(context.getResources(), toBitmap(image, width, height));
    }

    /**
     * Turns the image by degrees, clockwise, from how it is now.
     */
    public static Drawable rotateDrawable(Drawable image, int degrees, Context context) {
        // Uses the intrinsic size, so a drawable that reports -1 for it makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = toBitmap(image, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, and createBitmap sizes the result to the rotated
        // bounds, so a 90° turn swaps width and height.
        matrix.postRotate(degrees);
        return new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private static Bitmap toBitmap(Drawable image, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds are saved first and restored after drawing because setBounds changes the
        // caller's own drawable, which may still be drawn elsewhere.
        Rect bounds = image.copyBounds();
        image.setBounds(0, 0, width, height);
        image.draw(new Canvas(bitmap));
        image.setBounds(bounds);
        return bitmap;
    }

    /**
     * A width and height in pixels.
     */
    public static class LongPoint {
        /**
         * Boxed Longs, so either one may be null.
         */
        public Long x;
        public Long y;
    }
}
