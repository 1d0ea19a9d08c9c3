/*
 * Maps avatar image URLs to bundled drawable resources and to numeric avatar ids, and picks which
 * avatar URL the current player uses. The two lookup maps are static and are filled once in the
 * static block. The singleton's instance methods read those maps: lookups by URL return -1 on a
 * miss, and a position in localAvatarIdArray is turned back into a URL by searching localAvatar
 * for its drawable. getPlayerAvatar chooses among a Facebook picture URL, the profile avatar and a
 * saved preference.
 */
package com.galrelio.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.tranca.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public enum AvatarManager {
    INSTANCE;

    /**
     * Every key put in the static block starts with this prefix, but the keys are written as full
     * literals, so changing this constant does not change them.
     */
    public final static String GALRELIO_AVATAR_PATH = "https://static.galrelio.com/images/avatar/";

    /**
     * A lista de imagens locais não vem do servidor.
     */
    private final static Map<String, Integer> localAvatar = new LinkedHashMap<String, Integer>();

    /**
     * @return A lista de imagens locais, que não vem do servidor.
     */
    public final Map<String, Integer> getLocalavatar() {
        // Hands out the map field itself rather than a copy, so a caller's changes affect
        // getLocalAvatarResourceId and getAvatarFromIdArrayPosition.
        return localAvatar;
    }

    /**
     * Keys overlap with localAvatar but are fewer: avatar0.gif, the bot images and
     * avatar_nophoto.png have no entry here.
     */
    private final static Map<String, Integer> avatarIds = new HashMap<String, Integer>();
    /**
     * An unknown URL or null gives -1. For example, nophoto_small.gif gives 0, avatar103.jpg gives
     * 103 and avatar0.gif gives -1.
     */
    public final int getIdOfAvatar(String urlAvatar) {
        if(avatarIds.containsKey(urlAvatar)) {
            return avatarIds.get(urlAvatar);
        } else {
            return -1;
        }
    }

    /**
     * Index 0 is the no-photo drawable, indexes 1 to 20 are avatar_peq100 through avatar_peq128,
     * and indexes 21 to 40 are avatar_peq1 through avatar_peq20. None of the bot drawables or
     * avatar_nophoto appear here, so a position can never resolve to those URLs.
     */
    private Integer[] localAvatarIdArray = {R.drawable.nophoto_small,
            R.drawable.avatar_peq100, R.drawable.avatar_peq103, R.drawable.avatar_peq104, R.drawable.avatar_peq107,
            R.drawable.avatar_peq109, R.drawable.avatar_peq111, R.drawable.avatar_peq112, R.drawable.avatar_peq113,
            R.drawable.avatar_peq114, R.drawable.avatar_peq115, R.drawable.avatar_peq116, R.drawable.avatar_peq117,
            R.drawable.avatar_peq121, R.drawable.avatar_peq122, R.drawable.avatar_peq123, R.drawable.avatar_peq124,
            R.drawable.avatar_peq125, R.drawable.avatar_peq126, R.drawable.avatar_peq127, R.drawable.avatar_peq128,
            R.drawable.avatar_peq1, R.drawable.avatar_peq2, R.drawable.avatar_peq3, R.drawable.avatar_peq4,
            R.drawable.avatar_peq5, R.drawable.avatar_peq6, R.drawable.avatar_peq7, R.drawable.avatar_peq8,
            R.drawable.avatar_peq9, R.drawable.avatar_peq10, R.drawable.avatar_peq11, R.drawable.avatar_peq12,
            R.drawable.avatar_peq13, R.drawable.avatar_peq14, R.drawable.avatar_peq15, R.drawable.avatar_peq16,
            R.drawable.avatar_peq17, R.drawable.avatar_peq18, R.drawable.avatar_peq19, R.drawable.avatar_peq20
    };

    /**
     * Returns the array itself, so writing into it changes what getAvatarFromIdArrayPosition
     * resolves.
     */
    public Integer[] getLocalAvatarIdArray() {
        return localAvatarIdArray;
    }

    /**
     * Turns a position in localAvatarIdArray into the avatar URL that uses that drawable. It
     * returns null when the position is out of range or when no localAvatar entry has that
     * drawable.
     */
    public String getAvatarFromIdArrayPosition(int avatarIdArrayPosition) {
        int localAvatarId = -1;
        // A position out of range leaves the -1 marker, which skips the search below.
        if(avatarIdArrayPosition >= 0 && avatarIdArrayPosition < localAvatarIdArray.length) {
            localAvatarId = localAvatarIdArray[avatarIdArrayPosition];
        }

        // The search is linear over localAvatar in insertion order, so the first URL with this
        // drawable is returned. For example, position 0 gives nophoto_small.gif, and position 1
        // gives avatar100.jpg.
        if(localAvatarId >= 0) {
            for (Map.Entry<String, Integer> entryLocalByDrawableId : localAvatar.entrySet()) {
                String urlAvatarResId = entryLocalByDrawableId.getKey();
                // The Integer value is unboxed against the int, so drawable ids are compared by
                // value, not by reference.
                if(entryLocalByDrawableId.getValue() == localAvatarId) {
                    /* Retornando o URL do avatar  */
                    return urlAvatarResId;
                }
            }
        }
        return null;
    }

    /**
     * Gives the bundled drawable for a URL, or -1 when the URL has no local image, in which case
     * the caller has no drawable to show.
     */
    public int getLocalAvatarResourceId(String urlAvatar) {
        if(localAvatar.containsKey(urlAvatar)) {
            return localAvatar.get(urlAvatar);
        } else {
            return -1;
        }
    }

    /**
     * Preference key under which a chosen avatar URL is read back as a fallback in
     * getPlayerAvatar.
     */
    public static String SHARED_PREFS_USER_PICTURE_ID = "UserPictureId";

    /**
     * Retorna o avatar salvo do usuário.
     * Os formatos podem ser:
     * 1) Uma imagem remota, vinda do Facebook; ou
     * 2) Uma imagem no servidor de avatars;
     * 3) Imagens default;
     */
    public String getPlayerAvatar(Context context) {
        // Starts as the empty string, but the profile branch below can replace it with null.
        String defaultUrl = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both conditions are needed. A Facebook login without a saved picture URL falls through
        // to the profile branch.
        if (LoginSavedManager.INSTANCE.hasLoginFacebook(context) && prefs.contains("fbUserPictureUrl")) {
            defaultUrl = prefs.getString("fbUserPictureUrl", defaultUrl);
        } else {
            // The profile avatar wins whenever it is non-empty, even if a different value is saved
            // in preferences.
            String userPictureId = PlayerProfile.INSTANCE.getAvatar();
            defaultUrl = userPictureId;
            // The saved preference is used only when the profile avatar is null or empty and the
            // key exists. Otherwise the null or empty profile value is returned as is.
            if ((userPictureId == null || userPictureId.isEmpty()) && prefs.contains(SHARED_PREFS_USER_PICTURE_ID)) {
                defaultUrl = prefs.getString(SHARED_PREFS_USER_PICTURE_ID, "");
            }
        }
        // The result may be a Facebook URL, a server avatar URL, an empty string or null. Callers
        // can pass it to getLocalAvatarResourceId to see whether a bundled drawable exists.
        return defaultUrl;
    }


    static {

        // In an enum, INSTANCE is constructed before the static fields and this block run. So
        // instance initializers such as localAvatarIdArray must not read localAvatar or avatarIds.
        // The maps are filled by the time any method is called on INSTANCE.
        localAvatar.put("https://static.galrelio.com/images/avatar/nophoto_small.gif", R.drawable.nophoto_small);
        // avatar0.gif and nophoto_small.gif share one drawable. localAvatar keeps insertion order,
        // so the reverse search in getAvatarFromIdArrayPosition returns nophoto_small.gif, which
        // is inserted first.
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar0.gif", R.drawable.nophoto_small);

        // For the numbered avatars, the number in the URL matches the drawable name suffix. For
        // example, avatar7.gif maps to avatar_peq7, and avatar7.gif's id in avatarIds is also 7.
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar1.gif", R.drawable.avatar_peq1);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar2.gif", R.drawable.avatar_peq2);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar3.gif", R.drawable.avatar_peq3);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar4.gif", R.drawable.avatar_peq4);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar5.gif", R.drawable.avatar_peq5);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar6.gif", R.drawable.avatar_peq6);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar7.gif", R.drawable.avatar_peq7);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar8.gif", R.drawable.avatar_peq8);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar9.gif", R.drawable.avatar_peq9);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar10.gif", R.drawable.avatar_peq10);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar11.gif", R.drawable.avatar_peq11);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar12.gif", R.drawable.avatar_peq12);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar13.gif", R.drawable.avatar_peq13);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar14.gif", R.drawable.avatar_peq14);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar15.gif", R.drawable.avatar_peq15);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar16.gif", R.drawable.avatar_peq16);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar17.gif", R.drawable.avatar_peq17);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar18.gif", R.drawable.avatar_peq18);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar19.gif", R.drawable.avatar_peq19);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar20.gif", R.drawable.avatar_peq20);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar100.jpg", R.drawable.avatar_peq100);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar103.jpg", R.drawable.avatar_peq103);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar104.jpg", R.drawable.avatar_peq104);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar107.jpg", R.drawable.avatar_peq107);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar109.jpg", R.drawable.avatar_peq109);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar111.jpg", R.drawable.avatar_peq111);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar112.jpg", R.drawable.avatar_peq112);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar113.jpg", R.drawable.avatar_peq113);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar114.jpg", R.drawable.avatar_peq114);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar115.jpg", R.drawable.avatar_peq115);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar116.jpg", R.drawable.avatar_peq116);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar117.jpg", R.drawable.avatar_peq117);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar121.jpg", R.drawable.avatar_peq121);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar122.jpg", R.drawable.avatar_peq122);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar123.jpg", R.drawable.avatar_peq123);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar124.jpg", R.drawable.avatar_peq124);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar125.jpg", R.drawable.avatar_peq125);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar126.jpg", R.drawable.avatar_peq126);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar127.jpg", R.drawable.avatar_peq127);
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar128.jpg", R.drawable.avatar_peq128);

        //Bots
        localAvatar.put("https://static.galrelio.com/images/avatar/bot1.png", R.drawable.bot1);
        // The bot URLs resolve only through getLocalAvatarResourceId. getIdOfAvatar returns -1 for
        // them, and no array position leads to them.
        localAvatar.put("https://static.galrelio.com/images/avatar/bot2.png", R.drawable.bot2);
        localAvatar.put("https://static.galrelio.com/images/avatar/bot3.png", R.drawable.bot3);
        localAvatar.put("https://static.galrelio.com/images/avatar/bot4.png", R.drawable.bot4);

        // This entry is added last and uses its own drawable, so it does not compete with
        // nophoto_small.gif in the position search.
        localAvatar.put("https://static.galrelio.com/images/avatar/avatar_nophoto.png", R.drawable.avatar_nophoto);

        /*
         * IDs dos avatars do servidor.
         * A regra: o número do avatar está imediatamente antes da extensão.
         */

        avatarIds.put("https://static.galrelio.com/images/avatar/nophoto_small.gif", 0);
        // The numeric id is the digits just before the extension, as the comment above states. For
        // example, avatar128.jpg maps to 128. A new server avatar needs entries in both maps, plus
        // a slot in localAvatarIdArray if it must be selectable by position.
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar100.jpg", 100);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar103.jpg", 103);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar104.jpg", 104);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar107.jpg", 107);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar109.jpg", 109);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar111.jpg", 111);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar112.jpg", 112);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar113.jpg", 113);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar114.jpg", 114);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar115.jpg", 115);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar116.jpg", 116);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar117.jpg", 117);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar121.jpg", 121);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar122.jpg", 122);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar123.jpg", 123);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar124.jpg", 124);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar125.jpg", 125);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar126.jpg", 126);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar127.jpg", 127);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar128.jpg", 128);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar1.gif", 1);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar2.gif", 2);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar3.gif", 3);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar4.gif", 4);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar5.gif", 5);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar6.gif", 6);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar7.gif", 7);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar8.gif", 8);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar9.gif", 9);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar10.gif", 10);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar11.gif", 11);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar12.gif", 12);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar13.gif", 13);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar14.gif", 14);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar15.gif", 15);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar16.gif", 16);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar17.gif", 17);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar18.gif", 18);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar19.gif", 19);
        avatarIds.put("https://static.galrelio.com/images/avatar/avatar20.gif", 20);

    }

}
