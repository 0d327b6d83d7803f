/*
 * Keeps AR content under an arcontent folder in the app's files directory: arlists.json holds the
 * lists, targets.json the flattened targets and arscenes.json the scenes, each read or rewritten
 * whole through Gson. Changes to the lists go through addARList, deleteARList and clearCaches,
 * which save the lists and then call rebuildTargets so targets.json follows them. Each list's
 * content sits in a subfolder named by its tag; arListDirectory resolves that folder and refuses
 * tags that escape arcontent, and unzip skips archive entries that would land outside their
 * target. Most I/O failures are printed or logged, not thrown.
 */
package com.garvonor.arservice.tool;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvonor.arservice.config.ARConstants;
import com.garvonor.arservice.model.Data_ar_list;
import com.garvonor.arservice.model.Data_ar_scene;
import com.garvonor.arservice.model.Data_ar_scenes;
import com.garvonor.arservice.model.Data_ar_target;
import com.garvonor.arservice.model.Data_ar_targets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ARCommon {
    /**
     * Byte size shared by unzip's read buffer and both of its buffered streams: 128 * 1000 =
     * 128000. It is public and mutable, so a change affects every later unzip call.
     */
    public static int BUFFER_SIZE = 128 * 1000;
    public static long lastUpdate = 0;

    /**
     * Overwrites the process-wide ARConstants fields, so a later call replaces the values of an
     * earlier one for all users of those fields.
     */
    public static void initARShare(String app_id_, String app_key_, String ar_key_)
    {
        ARConstants.app_id = app_id_;
        ARConstants.app_key = app_key_;
        ARConstants.ar_key = ar_key_;
    }

    /**
     * Creates arcontent/<tag> and any missing parents. It does nothing when the folder exists or
     * when arListDirectory returns null because the tag resolves outside arcontent; any exception
     * is printed and swallowed.
     */
    public static void makeDirectory(Context context, String arlist_tag)
    {
        try
        {
            File myDirectory = arListDirectory(context, arlist_tag);
            if(myDirectory != null && !myDirectory.exists())
            {
                myDirectory.mkdirs();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads arscenes.json into a byte array sized by the file length, parses it as Data_ar_scenes
     * and returns its data.list. A missing file is created empty first; Gson parses empty text to
     * null, so a fresh or empty file gives a null result, and a file that cannot be opened also
     * returns null.
     */
    public static ArrayList<Data_ar_scene> loadScenes(Context context)
    {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "arscenes.json");
        if (!file.exists()) {
            try {
                if (!file.createNewFile())
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        byte[] buffer = new byte[(int) file.length()];
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            try {
                inputStream.read(buffer);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("Load Scenes", "File not found: " + e.toString());
            return null;
        }

        // Uses the platform default charset, the same one getBytes() uses when saveScenes writes
        // the file.
        String arlists_json = new String(buffer);
        Gson g = new Gson();
        Data_ar_scenes scenedata = g.fromJson(arlists_json, new TypeToken<Data_ar_scenes>() {
        }.getType());
        return scenedata == null ? null : scenedata.data.list;
    }

    /**
     * Replaces arscenes.json with the given text as is, without parsing it; loadScenes later
     * expects that text to be a Data_ar_scenes document with code and data.list. If createNewFile
     * returns false the call ends without writing.
     */
    public static void saveScenes(Context context, String scenesString)
    {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "arscenes.json");
        if (!file.exists()) {
            try {
                if (!file.createNewFile())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            try {
                outputStream.write(scenesString.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("Saving Scenes", "File not found: " + e.toString());
        }
    }

    /**
     * Reloads arscenes.json on every call and returns the first scene whose tag compares equal to
     * the given one. It returns null when nothing matches or when loadScenes returned null.
     */
    public static Data_ar_scene findScene(Context context, String tag)
    {
        ArrayList<Data_ar_scene> arscenes = loadScenes(context);
        if (arscenes != null) {
            for (int i = 0; i < arscenes.size(); ++i)
            {
                if (arscenes.get(i).tag.compareTo(tag) == 0)
                    return arscenes.get(i);
            }
            return null;
        }
        else
            return null;

    }

    /**
     * Serialises the whole list with Gson and replaces arlists.json. Opening the FileOutputStream
     * truncates the file, so its old content is discarded even when the new list is empty.
     */
    public static void saveARLists(Context context, ArrayList<Data_ar_list> arlists)
    {
        Gson g = new Gson();
        String arlists_json = g.toJson(arlists);
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "arlists.json");
        if(!file.exists())
        {
            try {
                if(!file.createNewFile())
                    return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        FileOutputStream outputStream;
        try {
            outputStream= new FileOutputStream(file);
            try
            {
                outputStream.write(arlists_json.getBytes());
                outputStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e("login activity", "File not found: " + e.toString());
        }
    }

    /**
     * Unlike loadScenes, a missing file makes this return null at once, whether or not
     * createNewFile succeeds. Only an existing file is read and parsed, and an empty one parses to
     * null.
     */
    public static ArrayList<Data_ar_list> loadARLists(Context context)
    {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "arlists.json");
        if(!file.exists())
        {
            try {
                if(!file.createNewFile())
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        byte[] buffer=new byte[(int)file.length()];
        FileInputStream inputStream;
        try {
            inputStream= new FileInputStream(file);
            try
            {
                inputStream.read(buffer);
                inputStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e("Load ARList", "File not found: " + e.toString());
            return null;
        }

        String arlists_json = new String(buffer);
        Gson g = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Data_ar_list objects
        // instead of generic maps.
        ArrayList<Data_ar_list> arlists = g.fromJson(arlists_json, new TypeToken<ArrayList<Data_ar_list>>(){}.getType());
        return arlists;
    }

    /**
     * Inserts the new list at index 0, so lists run newest first; clearCaches keeps the first 10
     * when trimming, which means the oldest go first. A tag already present is added again, not
     * replaced. The result is always true.
     */
    public static boolean addARList(Context context, Data_ar_list inputdata)
    {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if(arlists == null)
            arlists = new ArrayList<Data_ar_list>();
        arlists.add(0, inputdata);
        saveARLists(context, arlists);
        // rebuildTargets reloads the arlists.json just written, so targets.json gains the new
        // list's targets.
        rebuildTargets(context);
        return true;
    }

    /**
     * Removes only the first list with the given tag, saves, deletes that tag's folder and
     * rebuilds targets. If the tag is absent, the file is saved back unchanged, but the folder is
     * still deleted when it resolves inside arcontent. Nothing happens when loadARLists returns
     * null.
     */
    public static void deleteARList(Context context, String arlist_tag)
    {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if(arlists != null)
        {
            for(int a = 0; a < arlists.size(); ++a)
            {
                if(arlists.get(a).tag.compareTo(arlist_tag) == 0)
                {
                    arlists.remove(a);
                    break;
                }
            }
            saveARLists(context, arlists);
            File file = arListDirectory(context, arlist_tag);
            if (file != null)
                deleteRecursive(file);
            rebuildTargets(context);
        }
    }

    /**
     * Same first-match search as the overload below, but it reads arlists.json first; null when
     * the file is missing or empty or no tag matches.
     */
    public static Data_ar_list findARList(Context context, String arlist_tag)
    {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if (arlists != null) {
            for (int i = 0; i < arlists.size(); ++i)
            {
                if (arlists.get(i).tag.compareTo(arlist_tag) == 0)
                {
                    return arlists.get(i);
                }
            }
            return null;
        }
        else
            return null;
    }

    /**
     * Searches a list the caller already loaded, so repeated lookups do not reread arlists.json.
     */
    public static Data_ar_list findARList(Context context, ArrayList<Data_ar_list> arlists, String arlist_tag)
    {
        if (arlists != null) {
            for (int i = 0; i < arlists.size(); ++i)
            {
                if (arlists.get(i).tag.compareTo(arlist_tag) == 0)
                    return arlists.get(i);
            }
            return null;
        }
        else
            return null;
    }

    /**
     * Sets each target's image, video and arlist_tag from the given tag and the target name, then
     * replaces targets.json with only these targets wrapped in Data_ar_targets. The caller's
     * objects are changed in place. Other lists' targets are left out, and the next rebuildTargets
     * call overwrites this file.
     */
    public static void saveTargets(Context context, String arlist_tag, ArrayList<Data_ar_target> targetlist)
    {
        for(int i = 0; i < targetlist.size(); ++i)
        {
            targetlist.get(i).image = arlist_tag + "/" + targetlist.get(i).name + ".jpg";
            // Example: tag t1, name cup and a files directory named files give image t1/cup.jpg,
            // relative to arcontent, and video files/arcontent/t1/cup.mp4, relative to the files
            // directory's parent.
            targetlist.get(i).video = context.getFilesDir().getName() + "/" + ARConstants.ARDATA_FOLDER + "/" + arlist_tag + "/" + targetlist.get(i).name + ".mp4";
            targetlist.get(i).arlist_tag = arlist_tag;
        }

        Data_ar_targets mytargetlist = new Data_ar_targets();
        mytargetlist.targetlist = targetlist;
        Gson g = new Gson();
        String targets_json = g.toJson(mytargetlist);
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "targets.json");
        if(!file.exists())
        {
            try {
                if(!file.createNewFile())
                    return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        FileOutputStream outputStream;
        try {
            outputStream= new FileOutputStream(file);
            try
            {
                outputStream.write(targets_json.getBytes());
                outputStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e("Save Targets", "File not found: " + e.toString());
        }
    }

    /**
     * Returns the images list from targets.json. A missing file is created empty, and empty text
     * parses to null, which gives an empty list. A document without an images key still parses,
     * but it yields null, not an empty list.
     */
    public static ArrayList<Data_ar_target> loadTargets(Context context)
    {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "targets.json");
        if(!file.exists())
        {
            try {
                if(!file.createNewFile())
                    return new ArrayList<Data_ar_target>();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        byte[] buffer=new byte[(int)file.length()];
        FileInputStream inputStream;
        try {
            inputStream= new FileInputStream(file);
            try
            {
                inputStream.read(buffer);
                inputStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            // Only logged: parsing goes on below with the buffer as it stands.
            Log.e("Load Targets", "File not found: " + e.toString());
        }

        String targets_json = new String(buffer);
        Gson g = new Gson();
        Data_ar_targets  mytargetlist = g.fromJson(targets_json, new TypeToken<Data_ar_targets>(){}.getType());
        return mytargetlist == null ? new ArrayList<Data_ar_target>() : mytargetlist.targetlist;
    }

    /**
     * Removes every list, other than one tagged CLOUDTARGETS, whose expdate in epoch seconds lies
     * before now, and deletes its folder. While more than 10 lists remain, it then drops index 10,
     * or index 9 when index 10 is the cloud list. Finally it saves the lists and rebuilds the
     * targets. Example: with 12 lists and the cloud list at index 10, the first pass removes index
     * 9, moving the cloud list to 9; the second removes the old index 11, leaving 10 lists.
     */
    public static void clearCaches(Context context)
    {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if(arlists !=null)
        {
            Calendar myCalendar = Calendar.getInstance();
            long timestamp = myCalendar.getTimeInMillis();
            for (int i = 0; i < arlists.size(); ++i)
            {
                // expdate is widened to long before multiplying; 1700000000 * 1000 would
                // overflow int.
                if (arlists.get(i).tag.compareTo(ARConstants.CLOUD_TAG) != 0 &&
                    (long)arlists.get(i).expdate * 1000 < timestamp)
                {
                    // take the tag before removing, the list shifts afterwards
                    String expiredTag = arlists.get(i).tag;
                    arlists.remove(i);
                    File file = arListDirectory(context, expiredTag);
                    if (file != null)
                        deleteRecursive(file);
                    // Steps back so the entry that shifted into index i is checked on the next
                    // pass instead of skipped.
                    i--;
                }
            }
            while(arlists.size() > 10)
            {
                int nindex = 10;
                // Steps back only one place, so a cloud list at index 10 ends at index 9, inside
                // the kept first 10.
                if(arlists.get(nindex).tag.compareTo(ARConstants.CLOUD_TAG) == 0)
                    nindex--;
                String removedTag = arlists.get(nindex).tag;
                arlists.remove(nindex);
                File file = arListDirectory(context, removedTag);
                if (file != null)
                    deleteRecursive(file);
            }
            // Saved even when nothing was removed; rebuildTargets then drops the targets of every
            // removed list from targets.json.
            saveARLists(context, arlists);
            rebuildTargets(context);
        }
    }

    /**
     * Extracts each entry of zipFile into location, creating location and any parent folders it
     * needs, and overwriting files that already exist. Any exception inside is printed and
     * swallowed, so the declared IOException does not reach callers from this body, and a failed
     * run can leave some files already extracted.
     */
    public static void unzip(String zipFile, String location) throws IOException {
        FileOutputStream outStream;
        ZipInputStream zipinputstream;
        ZipEntry ze = null;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // Without the slash, location plus the entry name would not form a child path: dir
            // plus a.jpg would become dira.jpg.
            if(!location.endsWith("/"))
            {
                location = location + "/";
            }
            File f = new File(location);
            if(!f.isDirectory()) {
                f.mkdirs();
            }
            // The trailing separator stops a sibling such as /x/dir2 from passing a startsWith
            // check against /x/dir.
            String canonicalLocation = f.getCanonicalPath() + File.separator;
            zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile),
                    BUFFER_SIZE));
            try {
                while ((ze = zipinputstream.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    // Entry names may hold .. segments, for example ../a.jpg; getCanonicalPath
                    // resolves them before the check below.
                    File file_path = new File(path);
                    // skip entries that would land outside the target directory
                    if (!file_path.getCanonicalPath().startsWith(canonicalLocation)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        if(!file_path.isDirectory()) {
                            file_path.mkdirs();
                        }
                    } else {
                        // Archives need not list directory entries, so each file's parent folders
                        // are created from its own path.
                        File directory_path = file_path.getParentFile();
                        if ( directory_path != null && !directory_path.isDirectory())
                        {
                            directory_path.mkdirs();
                        }
                        outStream = new FileOutputStream(file_path, false);
                        BufferedOutputStream fout = new BufferedOutputStream(outStream, BUFFER_SIZE);
                        try {
                            for (int c = zipinputstream.read(buffer, 0, BUFFER_SIZE); c != -1; c = zipinputstream
                                    .read(buffer, 0, BUFFER_SIZE))
                            {
                                fout.write(buffer, 0, c);
                            }
                            // Closing the entry moves the zip stream on; the finally block closes
                            // only this entry's output file and keeps the zip stream open for the
                            // next entry.
                            zipinputstream.closeEntry();
                        }
                        finally
                        {
                            fout.flush();
                            fout.close();
                        }

                    }
                }
            }
            finally
            {
                // Runs even when an entry fails, so the archive file is released before the outer
                // catch prints the error.
                zipinputstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds arcontent/<tag> and returns it only if its canonical path starts with the canonical
     * arcontent path plus a separator. It returns null otherwise, or when canonicalisation fails.
     * Example: tag ../x resolves to x beside arcontent and gives null, while tag a/b stays inside
     * and is returned. The returned File keeps the unresolved path.
     */
    private static File arListDirectory(Context context, String arlist_tag)
    {
        try {
            File base = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER);
            File dir = new File(base.getAbsolutePath() + "/" + arlist_tag);
            String basePath = base.getCanonicalPath() + File.separator;
            return dir.getCanonicalPath().startsWith(basePath) ? dir : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes children depth first, because File.delete removes a directory only once it is empty,
     * and then deletes the item itself.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Regenerates targets.json from all lists in arlists.json, in list order (newest first),
     * giving each target the same image, video and arlist_tag rewrite as saveTargets. Example:
     * list a with 2 targets and list b with 1 give 3 entries, a's first. When loadARLists returns
     * null nothing is written, so targets.json keeps its old content. The rewrite changes only the
     * loaded objects, and arlists.json is not saved again.
     */
    public static void rebuildTargets(Context context)
    {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if(arlists !=null) {
            Data_ar_targets mytargetlist = new Data_ar_targets();
            mytargetlist.targetlist = new ArrayList<>();
            for (Data_ar_list itlist : arlists) {
                ArrayList<Data_ar_target> targetlist = itlist.targets;
                for (int i = 0; i < targetlist.size(); i++) {
                    targetlist.get(i).image = itlist.tag + "/" + targetlist.get(i).name + ".jpg";
                    targetlist.get(i).video = context.getFilesDir().getName() + "/" + ARConstants.ARDATA_FOLDER + "/" + itlist.tag + "/" + targetlist.get(i).name + ".mp4";
                    targetlist.get(i).arlist_tag = itlist.tag;
                    mytargetlist.targetlist.add(targetlist.get(i));
                }
            }

            Gson g = new Gson();
            String targets_json = g.toJson(mytargetlist);
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + ARConstants.ARDATA_FOLDER, "targets.json");
            if (!file.exists()) {
                try {
                    if (!file.createNewFile())
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(targets_json.getBytes());
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                Log.e("Save Targets", "File not found: " + e.toString());
            }
        }
    }

}
