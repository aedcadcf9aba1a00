/*
 * Reads and writes the encrypted player profile, and loads textures and atlas pages from the
 * internal data folder. saveProfile turns GameState into a run of <name:value> records and writes
 * them through a CipherOutputStream. loadProfile reads that stream back eight bytes at a time. It
 * checks the first complete record, then applies each later record to GameState. loadUserProfile
 * reads a second record file the same way and sets only the session flags. The image loaders
 * decode their bytes through parseBytes, and shiftKey and joinChars build the key bytes and
 * algorithm names handed to every Cipher.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so callers use the class directly and share basePath.
 */
public class ConfigLoader {

    /**
     * Prefixed to the profile names opened with FileInputStream and FileOutputStream. Those
     * resolve paths outside libGDX, so this must name the same folder that the Gdx.files.local
     * existence checks look in, or a file found by the check cannot be opened.
     */
    public static String basePath = "";

    /**
     * The device record goes first because loadProfile takes the first complete record as its
     * device check rather than as data. The values come from the getters, so the plain numbers are
     * written and not their scrambled forms, which would mean nothing under the next launch's
     * keys.
     */
    public static void saveProfile(String aKey) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        StringBuilder profile = new StringBuilder();
        profile.append("");
        profile.append("");
        profile.append("<device:"+GameState.code+">");
        profile.append("<maxStage:"+GameState.stage+">");
        profile.append("<watchDate:"+GameState.watchDate+">");
        profile.append("<videoWatched:"+GameState.videosWatched+">");
        profile.append("<coins:"+GameState.getCoins()+">");
        profile.append("<purchasedCoins:"+GameState.getPurchasedCoins()+">");
        profile.append("<purchasedACoins:"+GameState.getPurchasedACoins()+">");
        profile.append("<usedCoins:"+GameState.getUsedCoins()+">");
        profile.append("<freeCoins:"+GameState.getFreeCoins()+">");
        profile.append("<diamonds:"+GameState.getDiamonds()+">");
        profile.append("<purchasedDiamonds:"+GameState.getPurchasedDiamonds()+">");
        profile.append("<purchasedADiamonds:"+GameState.getPurchasedADiamonds()+">");
        profile.append("<usedDiamonds:"+GameState.getUsedDiamonds()+">");
        profile.append("<freeDiamonds:"+GameState.getFreeDiamonds()+">");
        // Arrays.toString gives "[1, 0, 2]", and removing the spaces leaves "[1,0,2]". loadProfile
        // strips the brackets and splits on commas. With the spaces left in, every element after
        // the first would start with a space and fail to parse.
        profile.append("<stars:"+ Arrays.toString(GameState.stageStars).replaceAll(" ","")+">");
        profile.append("<upgrades:"+Arrays.toString(GameState.levels).replaceAll(" ","")+">");
        profile.append("<ingLevels:"+Arrays.toString(GameState.ingredientLevels).replaceAll(" ","")+">");
        profile.append("<highscores:"+Arrays.toString(GameState.scores).replaceAll(" ","")+">");

        // getBytes uses the platform's default charset, and loadProfile rebuilds the text with new
        // String in the same default, so both must run under the same charset.
        byte[] bytes = profile.toString().getBytes();
        FileOutputStream fos = new FileOutputStream(basePath + "");
        byte[] key =  new byte[]{};
        // The position offset added here is taken off again by shiftKey in mode 1. loadProfile
        // subtracts it and then adds it back with mode 0, so both sides end with the same bytes of
        // aKey at each position, with byte overflow wrapping the same way in each direction.
        if (aKey != null) {
            for (int i = 16 - aKey.getBytes().length, j = 0; i < 16; i++, j++) {
                key[i] = (byte) (aKey.getBytes()[j] + i);
            }
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(shiftKey(key, 1), joinChars(new char[]{}));
        Cipher cipher = Cipher.getInstance(joinChars(new char[]{}));
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        // Closing this stream closes fos as well, so the file handle needs no separate close.
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher);

        // The data is written in chunks of at most 8 bytes.
        int offset = 0;
        while (offset < bytes.length) {
            // end moves at most eight bytes past offset. For example, a 20-byte profile goes out
            // as chunks of 8, 8 and 4 bytes, and the copy loop advances offset to end each time.
            int end = (bytes.length - offset >= 8) ? offset + 8 : bytes.length;
            byte[] data = new byte[end - offset];
            int n;
            for (n = 0; n < 8 && offset < end; offset++, n++) {
                data[n] = bytes[offset];
            }
            cipherOutputStream.write(data, 0, data.length);
        }
        // close is the step that runs the cipher's final block and writes it to the file. flush
        // alone would leave the last, padded part of the profile unwritten.
        cipherOutputStream.flush();
        cipherOutputStream.close();
    }

    /**
     * The whole file is read just so the decrypting loaders can size their result buffers from its
     * length.
     */
    public static byte[] readDataBytes(String path) {
        return Gdx.files.internal("data/"+path).readBytes();
    }

    public static Texture loadTexture(String path, Pixmap.Format aFormat) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
        Texture texture = null;
        byte[] result;
        byte[] bytes;
        // Paths are relative to the internal data folder, so "a.png" opens data/a.png.
        FileHandle file = Gdx.files.internal("data/"+path);
        // The images are plain PNGs here: the key and cipher of the encrypted form are hidden.
        if (file.exists()) return new Texture(file, aFormat, false);
        if (file.exists()) {
            SecretKeySpec secretKeySpec = new SecretKeySpec(shiftKey(new byte[]{}, 0), joinChars(new char[]{}));
            Cipher cipher = Cipher.getInstance(joinChars(new char[]{}));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            CipherInputStream cipherInputStream = new CipherInputStream(file.read(), cipher);
            bytes = new byte[8];
            result = new byte[readDataBytes(path).length];
            int i = 0;
            int count;
            while ((count = cipherInputStream.read(bytes)) != -1) {
                for (int j = 0; j < count; j++, i++) {
                    result[i] = bytes[j];
                }
            }
            texture = parseBytes(result, aFormat);
            cipherInputStream.close();
        }
        // A missing file returns null rather than throwing, so callers must check the result.
        return texture;
    }

    /**
     * aKey must be built into the same key that saveProfile used for the records to decrypt. The
     * same transformation name must also be used, or the records come out unreadable.
     */
    public static void loadProfile(String aKey, PlatformBridge aPlatformBridge) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (Gdx.files.local("").exists()) {

        } else {
            Gdx.app.log("Profile", "profile not found.");
            // Without a profile the counters start fresh and nothing else is read, so the fields
            // that resetCounters does not touch keep what they held.
            GameState.resetCounters();
            return;
        }
        FileInputStream fis = new FileInputStream(basePath+"");
        byte[] key =  new byte[]{};
        if(aKey!=null) {
            for (int i = 16 - aKey.getBytes().length, j = 0; i < 16; i++, j++) {
                key[i] = (byte) (aKey.getBytes()[j] - i);
            }
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(shiftKey(key, 0), joinChars(new char[]{}));
        Cipher cipher = Cipher.getInstance(joinChars(new char[]{}));
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);
        // At most eight bytes arrive per read, so a record may be split across several reads. raw
        // holds the unfinished text until its closing '>' arrives.
        byte[] bytes = new byte[8];
        Boolean confirmed = false;
        String raw = "";
        int count;
        // Records are stored as <name:value>; each complete record is handled and then cut off.
        while ((count = cipherInputStream.read(bytes)) != -1) {
            raw += new String(bytes, 0, count);
            // Only the first complete record is handled per pass, and whatever follows its '>'
            // carries over to the next read. Text left without a closing '>' when the stream ends
            // is dropped.
            if(raw.contains(">")) {
                if(!confirmed) {
                    // A first record without "device" resets the counters and stops reading, so
                    // none of the saved progress is applied.
                    if(!raw.contains("device")) {
                        Gdx.app.log("Profile", "device id not found.");
                        GameState.resetCounters();
                        break;
                    }
                    if(Gdx.app.getType()==Application.ApplicationType.Desktop) {
                        confirmed = true;
                    } else {
                        if (raw.contains("")) {
                            confirmed = true;
                        } else if(raw.contains("device")) {
                            confirmed = true;
                        }
                    }
                } else {
                    // The window covers '<' plus the name, and the length guard keeps substring
                    // from throwing. The window stops longer names from matching earlier tests:
                    // "<purchasedCoins:5>" shows "<purch" to the coins test, which fails. The
                    // value is the text between the first ':' and the first '>'. A value that is
                    // not a number throws NumberFormatException out of this method.
                    if(raw.length()>8&&raw.substring(0, 9).contains("maxStage")) {
                        GameState.stage = Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">")));
                    } else if(raw.length()>5&&raw.substring(0, 6).contains("coins")) {
                        GameState.setCoins(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>9&&raw.substring(0, 10).contains("watchDate")) {
                        GameState.watchDate = Long.parseLong(raw.substring(raw.indexOf(":")+1,raw.indexOf(">")));
                    } else if(raw.length()>12&&raw.substring(0, 13).contains("videoWatched")) {
                        GameState.videosWatched = Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">")));
                    } else if(raw.length()>14&&raw.substring(0, 15).contains("purchasedCoins")) {
                        // With keepCounters set, the saved value is skipped and the in-memory
                        // purchased count stays. Setting 0 and then adding the value leaves the
                        // counter equal to the value.
                        if(!GameState.keepCounters) {
                            GameState.setPurchasedCoins(0);
                            GameState.addPurchasedCoins(Integer.parseInt(raw.substring(raw.indexOf(":") + 1, raw.indexOf(">"))));
                        }
                    } else if(raw.length()>15&&raw.substring(0, 16).contains("purchasedACoins")) {
                        // Unlike purchasedCoins, this counter and purchasedADiamonds are loaded
                        // even when keepCounters is set.
                        GameState.setPurchasedACoins(0);
                        GameState.addPurchasedACoins(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>9&&raw.substring(0, 10).contains("usedCoins")) {
                        GameState.setUsedCoins(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>9&&raw.substring(0, 10).contains("freeCoins")) {
                        if(!GameState.keepCounters) {
                            GameState.setFreeCoins(0);
                            GameState.addFreeCoins(Integer.parseInt(raw.substring(raw.indexOf(":") + 1, raw.indexOf(">"))));
                        }
                    } else if(raw.length()>8&&raw.substring(0, 9).contains("diamonds")) {
                        GameState.setDiamonds(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>17&&raw.substring(0, 18).contains("purchasedDiamonds")) {
                        if(!GameState.keepCounters) {
                            GameState.setPurchasedDiamonds(0);
                            GameState.addPurchasedDiamonds(Integer.parseInt(raw.substring(raw.indexOf(":") + 1, raw.indexOf(">"))));
                        }
                    } else if(raw.length()>18&&raw.substring(0, 19).contains("purchasedADiamonds")) {
                        GameState.setPurchasedADiamonds(0);
                        GameState.addPurchasedADiamonds(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>12&&raw.substring(0, 13).contains("usedDiamonds")) {
                        GameState.setUsedDiamonds(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                    } else if(raw.length()>12&&raw.substring(0, 13).contains("freeDiamonds")) {
                        if(!GameState.keepCounters) {
                            GameState.setFreeDiamonds(0);
                            GameState.addFreeDiamonds(Integer.parseInt(raw.substring(raw.indexOf(":") + 1, raw.indexOf(">"))));
                        }
                    } else if(raw.length()>10&&raw.substring(0, 11).contains("highscores")) {
                        // For example, "[10,0,25]" becomes the parts "10", "0" and "25". Scores
                        // always gets a fresh 200-entry array, so unsaved slots read 0. A part
                        // that does not parse is printed and leaves 0, and more than 200 parts
                        // throw.
                        String[] scoresStr = raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).replaceAll("\\[","").replaceAll("\\]","").split(",");
                        GameState.scores = new int[200];
                        for(int i=0;i<scoresStr.length;i++){
                            try {
                                GameState.scores[i] = Integer.parseInt(scoresStr[i]);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } else if(raw.length()>5&&raw.substring(0, 6).contains("stars")) {
                        String[] starsStr = raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).replaceAll("\\[","").replaceAll("\\]","").split(",");
                        // Byte.parseByte rejects anything outside -128 to 127, and such an entry
                        // is printed and left 0.
                        GameState.stageStars = new byte[200];
                        for(int i=0;i<starsStr.length;i++){
                            try {
                                GameState.stageStars[i] = Byte.parseByte(starsStr[i]);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } else if(raw.length()>8&&raw.substring(0, 9).contains("upgrades")) {
                        String[] upgradesStr = raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).replaceAll("\\[","").replaceAll("\\]","").split(",");
                        // Here the array length follows the saved count, unlike scores and
                        // stageStars. getUpgradeCost and getLevelSlots index by upgrade 0-12, so a
                        // save with fewer than 13 entries makes those calls throw for the missing
                        // indexes.
                        GameState.levels = new byte[upgradesStr.length];
                        for(int i=0;i<GameState.levels.length;i++){
                            try {
                                GameState.levels[i] = Byte.parseByte(upgradesStr[i]);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    } else if(raw.length()>9&&raw.substring(0, 10).contains("ingLevels")) {
                        String[] ingLevelsStr = raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).replaceAll("\\[","").replaceAll("\\]","").split(",");
                        // As with levels, the length comes from the save. getSushiPrice and
                        // getIngredientCost read indexes up to 12.
                        GameState.ingredientLevels = new byte[ingLevelsStr.length];
                        for(int i=0;i<GameState.ingredientLevels.length;i++){
                            try {
                                GameState.ingredientLevels[i] = Byte.parseByte(ingLevelsStr[i]);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    }
                }
                // The handled record is cut off, including its '>', so the next pass starts at the
                // following '<'.
                raw = raw.substring(raw.indexOf(">")+1,raw.length());
            }
        }
        cipherInputStream.close();
    }

    public static void loadUserProfile() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // The session flags are cleared before anything is read, so a missing or rejected file
        // always starts from started false and scene 0.
        GameState.resetSession();
        if (Gdx.files.local("spUser").exists()) {

        } else {
            Gdx.app.log("Profile", "user profile not found.");
            // A missing user file leaves the game paused.
            GameState.paused = true;
            return;
        }
        FileInputStream fis = new FileInputStream(basePath+"spUser");
        byte[] key =  new byte[]{};
        SecretKeySpec secretKeySpec = new SecretKeySpec(shiftKey(key, 0), joinChars(new char[]{}));
        Cipher cipher = Cipher.getInstance(joinChars(new char[]{}));
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);
        byte[] bytes = new byte[8];
        Boolean confirmed = false;
        String raw = "";
        // resume is set when the code check fails. It keeps a later record from restarting the
        // session and clearing paused.
        Boolean resume = false;
        int count;
        while ((count = cipherInputStream.read(bytes)) != -1) {
            raw += new String(bytes, 0, count);
            if(raw.contains(">")) {
                if(!confirmed) {
                    if(!raw.contains("")) {
                        Gdx.app.log("Profile", "iid not found.");
                        GameState.paused = true;
                        break;
                    }
                    if(Gdx.app.getType()==Application.ApplicationType.Desktop) {
                        confirmed = true;
                    } else {
                        // The first record's value must equal GameState.code. On a mismatch the
                        // game is paused, but reading goes on so that later records can still be
                        // applied.
                        if (!raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).equals(GameState.code)) {
                            Gdx.app.log("Profile", "iid not match.");
                            GameState.paused = true;
                            confirmed = true;
                            resume = true;
                        } else if (raw.substring(raw.indexOf(":")+1,raw.indexOf(">")).equals(GameState.code)) {
                            confirmed = true;
                        }
                    }
                } else {
                    if(raw.substring(0, 3).contains("")) {
                        // The record holds a millisecond timestamp, compared with today's local
                        // midnight. A timestamp from any earlier day pauses the game, while one
                        // from today or later leaves paused unchanged.
                        Calendar packetDate = Calendar.getInstance();
                        packetDate.setTimeInMillis(Long.parseLong(raw.substring(raw.indexOf(":")+1,raw.indexOf(">"))));
                        Calendar currentDate = Calendar.getInstance();
                        currentDate.set(Calendar.HOUR_OF_DAY, 0);
                        currentDate.set(Calendar.MINUTE, 0);
                        currentDate.set(Calendar.SECOND, 0);
                        currentDate.set(Calendar.MILLISECOND, 0);
                        if(packetDate.getTime().compareTo(currentDate.getTime())<0) {
                            GameState.paused = true;
                        }
                    } else if(raw.substring(0, 3).contains("")) {
                        if(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">")))==1) {
                            GameState.started = true;
                            GameState.scene = 1;
                        }
                    } else if(raw.substring(0, 3).contains("")) {
                        if(Integer.parseInt(raw.substring(raw.indexOf(":")+1,raw.indexOf(">")))==1) {
                            if(!resume) {
                                GameState.started = true;
                                GameState.scene = 2;
                                GameState.paused = false;
                            }
                        } else {
                            if(GameState.scene==0) {
                                GameState.paused = true;
                            }
                        }
                    }
                }
                // The handled record is removed through its '>', as in loadProfile.
                raw = raw.substring(raw.indexOf(">")+1,raw.length());
            }
        }
        cipherInputStream.close();
    }

    /**
     * Pixmap decodes the encoded image bytes. A null format keeps the pixmap's own format, and any
     * other format converts the pixmap without mipmaps.
     */
    public static Texture parseBytes(byte[] aImageData, Pixmap.Format aFormat) {
        Pixmap pixmap = new Pixmap(aImageData, 0, aImageData.length);
        Texture texture;
        if (aFormat == null) {
            texture = new Texture(pixmap);
        } else {
            texture = new Texture(pixmap, aFormat, false);
        }
        // The pixmap is freed once the texture has been built from it. The returned texture
        // belongs to the caller to dispose.
        pixmap.dispose();
        return texture;
    }

    public static TextureAtlas.TextureAtlasData loadAtlas(String aPath) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        byte[] result;
        byte[] bytes;
        TextureAtlas.TextureAtlasData textureAtlas;
        // Without the .atlas file the result is null. The caller must check for null before
        // reading pages.
        if(!Gdx.files.internal("data/"+aPath+".atlas")
                .exists()) return null;
        // flip is true, so libGDX reads the region coordinates flipped on the y axis. The images
        // directory is the atlas file's own folder under data.
        textureAtlas = new TextureAtlas.TextureAtlasData(Gdx.files.internal("data/"+aPath+".atlas"), Gdx.files.internal("data/"+aPath+".atlas").parent(), true);
        // Every page after the first is stored with its 1-based number appended to the name.
        for (int page = 0; page < textureAtlas.getPages().size; page++) {
            // For example, with aPath "ui", page index 0 reads "ui", index 1 reads "ui2" and index
            // 2 reads "ui3".
            String path = page > 0 ? aPath + (page + 1) : aPath;
            FileHandle file = Gdx.files.internal("data/"+ path + joinChars(new char[]{}));
            if (file.exists()) {
                SecretKeySpec secretKeySpec = new SecretKeySpec(shiftKey(new byte[]{}, 0), joinChars(new char[]{}));
                Cipher cipher = Cipher.getInstance(joinChars(new char[]{}));
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                CipherInputStream cipherInputStream = new CipherInputStream(file.read(), cipher);
                bytes = new byte[8];
                // The buffer takes the encrypted file's length, read in full just for that. Any
                // bytes past the decrypted data stay zero when handed to parseBytes.
                result = new byte[readDataBytes(path + joinChars(new char[]{})).length];
                int j = 0;
                int count;
                while ((count = cipherInputStream.read(bytes)) != -1) {
                    for (int n = 0; n < count; n++, j++) {
                        result[j] = bytes[n];
                    }
                }
                // A page whose file is missing keeps whatever texture the atlas data gave it.
                textureAtlas.getPages().get(page).texture = parseBytes(result, null);
                cipherInputStream.close();
            }
        }
        return textureAtlas;
    }

    // Offsets each byte by its index: mode 1 subtracts the index, any other mode adds it.
    private static byte[] shiftKey(byte[] key, int mode) {
        for(int i=0;i<key.length;i++) {
            if(mode==1) {
                key[i] = (byte)(key[i] - i);
            } else {
                key[i] = (byte)(key[i] + i);
            }
        }
        return key;
    }

    /**
     * The characters are appended in order, so {'a', 'b'} gives "ab".
     */
    private static String joinChars(char chars[]) {
        String result = "";
        for(int i=0;i<chars.length;i++) {
            result = result + chars[i];
        }
        return result;
    }
}
