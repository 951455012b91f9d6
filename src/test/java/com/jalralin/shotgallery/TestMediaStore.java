package com.jalralin.shotgallery;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import mediastore.DeviceMediaStore;
import phone.StorageCard;

/**
 * The device's photos and videos for the tests: files written to the mounted external storage,
 * which the host's media store lists, installed as the start installs it.
 */
public final class TestMediaStore {

    public static TestMediaStore install() {
        StorageCard.mount(null);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        return new TestMediaStore();
    }

    public File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        return folder;
    }

    /**
     * A JPEG of side x side noise pixels (a side of 200 gives well over 20000 bytes).
     */
    public File image(File folder, String name, int side) throws IOException {
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A file named .jpg that holds no image.
     */
    public File brokenImage(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        return file;
    }

    /**
     * A copy of the tests' MP4 clip.
     */
    public File video(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (InputStream in = getClass().getResourceAsStream("/com/jalralin/instashou/service/small.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }
}
