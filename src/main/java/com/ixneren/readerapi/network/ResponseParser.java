/*
 * Turns the server's reply text into beans in layers. data unwraps and checks the envelope, read
 * binds its data with Gson, bean turns a parse failure into null, and netBean also recasts a
 * server refusal as a NetErrorException. Each public parse method picks the layer whose failure
 * handling its callers expect, so the same bad reply can give null, a JSONException or an
 * exception carrying the server's message. One shared Gson does all binding.
 */
package com.ixneren.readerapi.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.beans.SyncBook;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.pay.PayInfo;
import com.ixneren.readerapi.plugin.PluginInfo;

import org.json.JSONException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the server's replies, {"error_code":"0","error_msg":"","data":…}: a non-zero error_code
 * becomes an ErrorMsgException with error_msg (a NetErrorException where the caller allows no
 * other), and data is read into the bean. A reply that is not JSON gives a JSONException where the
 * caller handles one, else null.
 */
public class ResponseParser {

    private static final Gson GSON = new Gson();

    /** The envelope's data (null when it has none). */
    static JsonElement data(String json) throws ErrorMsgException, JSONException {
        JsonObject reply;
        try {
            // Text that is not a JSON object, such as "[1]" or an HTML page, fails here and
            // becomes a JSONException.
            reply = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new JSONException("not a reply: " + json);
        }
        JsonElement code = reply.get("error_code");
        // A missing or null error_code counts as success, and a numeric 0 passes too because
        // getAsString gives "0". Example: {"error_code":"1003"} with no error_msg throws
        // ErrorMsgException("1003").
        if (code != null && !code.isJsonNull() && !"0".equals(code.getAsString())) {
            JsonElement msg = reply.get("error_msg");
            throw new ErrorMsgException(msg == null || msg.isJsonNull() ? code.getAsString() : msg.getAsString());
        }
        JsonElement data = reply.get("data");
        // A JSON null data and an absent one both come out as null.
        return data == null || data.isJsonNull() ? null : data;
    }

    /** The envelope's data read into type. */
    static <T> T read(String json, Type type) throws ErrorMsgException, JSONException {
        JsonElement data = data(json);
        try {
            // A Gson binding failure, such as an object where the type wants a list, is recast as
            // a JSONException, so callers handle every shape problem one way.
            return data == null ? null : GSON.<T>fromJson(data, type);
        } catch (RuntimeException e) {
            throw new JSONException(e.toString());
        }
    }

    private static <T> T bean(String json, Type type) throws ErrorMsgException {
        try {
            return read(json, type);
        } catch (JSONException e) {
            // Unreadable replies become null, while the server's refusal (ErrorMsgException) still
            // propagates.
            return null;
        }
    }

    private static <T> T netBean(String json, Type type) throws NetErrorException {
        try {
            return bean(json, type);
        } catch (NetErrorException e) {
            // A NetErrorException passes through unchanged; any other ErrorMsgException is
            // replaced by a NetErrorException carrying the same message.
            throw e;
        } catch (ErrorMsgException e) {
            throw new NetErrorException(e.getMessage());
        }
    }

    private static boolean isTrue(String json) throws ErrorMsgException, JSONException {
        JsonElement data = data(json);
        // Gson's getAsBoolean reads the boolean true and the string "true" as true; a number such
        // as 1, an object or no data give false.
        return data != null && data.isJsonPrimitive() && data.getAsBoolean();
    }

    public static BookInfo parseBookInfo(String json) throws ErrorMsgException {
        return bean(json, BookInfo.class);
    }

    public static PluginInfo parsePluginInfo(String json) throws ErrorMsgException {
        return bean(json, PluginInfo.class);
    }

    public static ChapterAdInfo parseChapterAdInfo(String json) throws ErrorMsgException {
        return bean(json, ChapterAdInfo.class);
    }

    public static ChapterContent parseChapterContent(String json) throws ErrorMsgException {
        return bean(json, ChapterContent.class);
    }

    public static SignInData parseSignInData(String json) throws NetErrorException {
        return netBean(json, SignInData.class);
    }

    public static NovicePackInfo parseNovicePack(String json) throws NetErrorException {
        return netBean(json, NovicePackInfo.class);
    }

    public static AwardRegistGiftData parseAwardRegistGift(String json) throws NetErrorException {
        return netBean(json, AwardRegistGiftData.class);
    }

    public static List<RankBookInfo> parseRankBooks(String json) throws NetErrorException {
        return netBean(json, new TypeToken<List<RankBookInfo>>() {
        }.getType());
    }

    public static AvatarInfo parseUserInfo(String json) throws ErrorMsgException {
        return bean(json, AvatarInfo.class);
    }

    public static AvatarInfo parseOtherUserInfo(String json) throws ErrorMsgException {
        return bean(json, AvatarInfo.class);
    }

    public static boolean parseUploadHeadPic(String json) throws ErrorMsgException, JSONException {
        return isTrue(json);
    }

    public static boolean parseBookPurchased(String json) throws ErrorMsgException, JSONException {
        return isTrue(json);
    }

    public static VolumeListBean parseVolumeList(String json) throws NetErrorException, JSONException {
        try {
            // Unlike netBean, an unreadable reply here throws a JSONException instead of returning
            // null.
            return read(json, VolumeListBean.class);
        } catch (NetErrorException e) {
            throw e;
        } catch (ErrorMsgException e) {
            throw new NetErrorException(e.getMessage());
        }
    }

    public static ChargeVolumeBean parseChargeVolume(String json) throws NetErrorException {
        return netBean(json, ChargeVolumeBean.class);
    }

    /**
     * The reading summary, as the caller's type (MyReadSummaryActivity.ReadSummary, a screen's class
     * this parser does not name): T is inferred from the call and the empty array carries its class.
     */
    @SafeVarargs
    public static <T> T parseReadSummary(String json, T... type) throws ErrorMsgException, JSONException {
        // Called as parseReadSummary(json) with no further arguments, Java builds an empty T[] of
        // the inferred class, and its component type is the class Gson binds to; a generic T
        // yields only its erased class.
        return read(json, type.getClass().getComponentType());
    }

    /** The id the server gave the new note. */
    public static String parseCreateNote(String json) throws ErrorMsgException, JSONException {
        JsonElement data = data(json);
        // A numeric id such as 42 is accepted and returned as "42"; an object, an array or missing
        // data is rejected.
        if (data == null || !data.isJsonPrimitive()) {
            throw new JSONException("no note id");
        }
        return data.getAsString();
    }

    public static boolean parseUpdateNote(String json) throws ErrorMsgException, JSONException {
        return isTrue(json);
    }

    public static boolean parseDeleteNote(String json) throws ErrorMsgException, JSONException {
        return isTrue(json);
    }

    /** 0 buy the next chapters automatically, 1 don't, 2 not offered. */
    public static int parseAutobuyOption(String json) throws ErrorMsgException, JSONException {
        JsonElement data = data(json);
        // Example: a reply with data 1 returns 1, and one without data returns 2.
        return data == null ? 2 : data.getAsInt();
    }

    public static boolean parseSetAutobuyResult(String json) throws ErrorMsgException, JSONException {
        return isTrue(json);
    }

    public static List<SyncBook> parseSyncBooks(String json) throws ErrorMsgException {
        // The TypeToken keeps the element type, so each entry binds as a SyncBook rather than as a
        // map.
        return bean(json, new TypeToken<List<SyncBook>>() {
        }.getType());
    }

    public static ExitAlertItem parseExitAlert(String json) throws ErrorMsgException {
        return bean(json, ExitAlertItem.class);
    }

    /** A web page's pay order (plain JSON, no envelope); null when it is not one. */
    public static PayInfo parsePayInfo(String json) {
        try {
            // No envelope is checked here; malformed JSON makes Gson throw a runtime exception,
            // which the catch below turns into null.
            return GSON.fromJson(json, PayInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
