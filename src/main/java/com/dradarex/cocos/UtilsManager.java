/*
 * Copies a local image file into the device gallery and reports whether it worked. saveImage
 * parses the JSON request and calls saveImageToGallery. That method checks storage permission,
 * reads the file bytes through getImage and decodes them. It then writes a PNG copy to a picture
 * directory and registers that copy with the media store. init must store the activity before
 * saveImage is called, since every step uses it as the context.
 */
package com.dradarex.cocos;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.cocos.lib.CocosActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsManager {
    private static final String TAG = "UtilsManager";
    private static UtilsManager s_utilsManager = null;
    private CocosActivity mainActivity;

    public static UtilsManager getInstance() {
        if (s_utilsManager == null) {
            s_utilsManager = new UtilsManager();
        }
        return s_utilsManager;
    }

    public void init(CocosActivity activity) {
        mainActivity = activity;
    }


    /**
     * Expects JSON with a "filePath" string naming a local image file. Returns whether a copy was
     * saved.
     */
    public boolean saveImage(String params) throws JSONException {

        JSONObject jsonObject = new JSONObject(params);
        String url = jsonObject.getString("filePath");

        // True only when a media store URI came back; false covers missing permission, unmounted
        // storage, a non-image file and I/O errors alike.
        return saveImageToGallery(mainActivity, url) != null;

    }

    /**
     * Returns the media store URI of the saved copy. It returns null when permission is missing (a
     * request is started and the caller must retry), when storage is not mounted, when the file is
     * not an image, or on IOException.
     */
    private Uri saveImageToGallery(Activity context, String url) {
        // When permission is absent, a request is started and nothing is saved; the caller has to
        // call saveImage again after the user grants it.
        if (!getPermissions(context)) {
            return null;
        }
        // The name is the text after the last slash, e.g. "/cache/shots/a.png" gives "a.png"; the
        // copy keeps this name even though it is re-encoded as PNG.
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        try {
            // get external storage state
            String storageState = Environment.getExternalStorageState();
            String fPath = "";
            OutputStream fos = null;
            File f = null;

            // If storage is not mounted, nothing is written, fos stays null and the method returns
            // null below.
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                // 通过url  读取图片的 byte数组
                byte[] image = getImage(url);
                // Android 10 and up write first to the app's own Pictures directory; older
                // versions write straight into public Pictures/Screenshots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 定位到工程名下的 Pictures 目录
                    fPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
                } else {


                    // 系统相册目录 + 文件夹名 + 文件名
                    fPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots" + File.separator;
                }
                File file = new File(fPath);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdir();
                }
                //图片字节数组转换为Bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                if (bitmap == null) {
                    return null;
                }
                //在指定路径创建新的图片文件，并把Bitmap以PNG格式写入
                f = new File(fPath, fileName);
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            // fos is non-null only if the PNG was written above, so it marks that a file exists to
            // register.
            if (fos != null) {

                Uri fileUri = null;
                Uri insertUri = null;

                ContentResolver contentResolver = context.getContentResolver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues contentValues = new ContentValues();
                    // 新建的图片名字
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
                    // 设置这张图片的类型为 image/png
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    // 设置这张图片所在的路径相册，跟 DCIM，Pictures 等等同一层级
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // The media store creates a new Pictures entry and the local PNG is streamed
                    // into it; the app-private copy stays in place.
                    insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try (OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                         FileInputStream fileInputStream = new FileInputStream(f)) {
                        FileUtils.copy(fileInputStream, outputStream);
                    }

                } else {
                    // insertImage adds the file to the gallery, then a scan broadcast asks for the
                    // file's own path to be indexed as well.
                    String sdImageUrl = MediaStore.Images.Media.insertImage(contentResolver, f.getAbsolutePath(), fileName, null);
                    insertUri = Uri.parse(sdImageUrl);
                    fileUri = Uri.fromFile(f);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                }
                return insertUri;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //通过url获取图片数据
    private byte[] getImage(String url) throws IOException {
        // 打开图片文件
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(url))) {
            // Reads the whole file into memory in 2048-byte chunks; the output buffer starts at
            // 1024 bytes and grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] temp = new byte[2048];
            int size = 0;
            // 读取流里的图片数据
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            return out.toByteArray();
        }
    }

    /**
     * Returns true only if this version's permission is already granted; otherwise it starts a
     * request with code 1 and returns false without waiting. Android 13 and up check
     * READ_MEDIA_IMAGES; earlier versions check only WRITE_EXTERNAL_STORAGE but request both read
     * and write.
     */
    private boolean getPermissions(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 申请READ_MEDIA_IMAGES权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
        } else {
            // 申请读写权限
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // 检查写入权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, permissions, 1);
                return false;
            }
        }
        return true;
    }
}
