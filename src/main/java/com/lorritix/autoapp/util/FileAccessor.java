/*
 * Builds paths under the external storage root for the app's folders and config file, creates
 * those folders, and offers small helpers for reading, naming, deleting and renaming files. The
 * path constants are computed once when the class loads, from the storage state at that moment, so
 * later mount changes are not reflected in them. Folder creation and the storage check use the
 * same mounted-state test. getFilePathName reports failures through ToastUtil toasts and a null
 * result rather than by exception.
 */
package com.lorritix.autoapp.util;

import android.os.Environment;
import android.text.TextUtils;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileAccessor {
    public static final String TAG = FileAccessor.class.getName();


    /**
     * Not final, unlike the derived paths below, and each of those calls getExternalStorePath
     * itself rather than reading this field.
     */
    public static String EXTERNAL_STOREPATH = getExternalStorePath();

    public static final String APPS_ROOT_DIR = getExternalStorePath() + "/CarBuyer";      /** 应用的根目录 */
    public static final String CAMERA_PATH = getExternalStorePath() + "/DCIM/CarBuyer"; /** 应用的拍照目录 */
    public static final String IMESSAGE_FILE = getExternalStorePath() + "/CarBuyer/file"; /** 应用的file目录 */
    public static final String LOCAL_PATH = APPS_ROOT_DIR + "/config.txt";       /** 应用的配置文件 */

    /**
     * 初始化应用根目录文件夹
     */
    public static void initFileAccess() {
        // The root is created before its file subfolder because mkdir makes only one level, so
        // reversing the order would fail when the root is missing; mkdir results are not checked.
        File rootDir = new File(APPS_ROOT_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File fileDir = new File(IMESSAGE_FILE);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

    }
    public static String readContentByFile(String pathStr) {
        BufferedReader reader = null;
        try {
            File file = new File(pathStr);
            // A missing file and a read error both return null, so callers cannot tell them apart.
            if (!file.exists()) return null;
            StringBuilder strBuilder = new StringBuilder();
            reader = new BufferedReader(new FileReader(file));
            String line;
            // Each line is trimmed and appended with no separator, so "ab \n cd" reads as "abcd";
            // an empty existing file gives "".
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line.trim());
            }
            String retContent = strBuilder.toString().trim();
            return retContent;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // reader stays null if opening the FileReader threw, so close runs only for a stream
            // that was actually opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * 获得实际保存路径的File对象
     *
     * @return 若sdcard不存在，则操作失败，返回null <br>
     * 否则操作成功，返回对应的File对象
     */
    public static File getFilePathName() {
        File fileDir = null;
        // When storage is not mounted the user sees a toast and null is returned; mkdirs also
        // creates any missing parents, unlike initFileAccess.
        if (!isExistExternalStore()) {
            ToastUtil.showMessage(R.string.media_ejected);
        } else {
            fileDir = new File(IMESSAGE_FILE);
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    ToastUtil.showMessage("Path to file could not be created");
                    fileDir = null;
                }
            }
        }

        return fileDir;
    }


    /**
     * 获得文件名称，即路径中最后一个“/”后的字符串
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileName(String filePath) {
        String fileName = filePath;

        // "a/b/c.jpg" gives "c.jpg"; a path with no slash is returned unchanged, and one ending in
        // "/" gives "".
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            fileName = filePath.substring(index + 1, filePath.length());
        }
        return fileName;
    }


    /**
     * 获取外部存储路径,即SD卡路径
     *
     * @return
     */
    public static String getExternalStorePath() {
        String sdPath = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        // Returns null when storage is not mounted.
        if (sdCardExist) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdPath;
    }


    /**
     * 判断SD卡是否存在
     *
     * @return
     */
    public static boolean isExistExternalStore() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取全局Context 绝对路径
     *
     * @return
     */
    public static String getAppContextPath() {
        return App.getInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * 按照Url删除文件
     *
     * @param urlPaths
     */
    public static void delFiles(ArrayList<String> urlPaths) {
        // Null or empty entries are skipped, but the list itself must not be null.
        for (String urlPath : urlPaths) {
            if (!TextUtils.isEmpty(urlPath)) {
                delFile(urlPath);
            }
        }
    }

    public static boolean delFile(String urlPath) {
        File file = new File(urlPath);
        // Returns true when nothing exists at the path, so true means the file is gone rather than
        // that something was deleted.
        if (file != null && file.exists()) {
            return file.delete();
        }
        return true;
    }


    /**
     * 根据文件名获取两级目录名 如: 01/89
     *
     * @param fileName 文件名
     * @return
     */
    public static String getSecondLevelDirectory(String fileName) {
        String secondLevelDir = null;
        // "0189abc" gives "01/89" using the platform separator; empty names or names shorter than
        // four characters give null.
        if (!TextUtils.isEmpty(fileName) && fileName.length() >= 4) {
            String startDir = fileName.substring(0, 2);
            String endDir = fileName.substring(2, 4);
            StringBuilder sb = new StringBuilder();
            sb.append(startDir).append(File.separator).append(endDir);
            secondLevelDir = sb.toString();
        }
        return secondLevelDir;
    }

    /**
     * rename
     *
     * @param rootPath
     * @param srcFileName
     * @param destFileName
     */
    public static void renameTo(String rootPath, String srcFileName, String destFileName) {
        if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(srcFileName) && !TextUtils.isEmpty(destFileName)) {
            // Names are appended to rootPath directly, so rootPath must end with a separator:
            // "/x/" plus "a.txt" gives "/x/a.txt". Nothing happens when any argument is empty or
            // the source file is absent.
            File srcFile = new File(rootPath + srcFileName);
            File destFile = new File(rootPath + destFileName);
            if (srcFile.exists()) {
                srcFile.renameTo(destFile);
            }
        }
    }
}
