/*
 * Builds absolute paths for the compressed, cropped and camera-cropped photo files in a photoCrop
 * folder under the app's external files directory. It only returns paths and creates no directory
 * or file.
 */
package unnamed;

import java.io.File;

public class PhotoCropPaths {
    public static String getCompressedPhotoPath() {
        File dir = AppContext.getContext().getExternalFilesDir(null);
        File file = new File(dir, "photoCrop/compressed.jpg");
        return file != null ? file.getAbsolutePath() : "";
    }


    public static String getCropPhotoPath() {
        File dir = AppContext.getContext().getExternalFilesDir(null);
        File file = new File(dir, "photoCrop/crop.jpg");
        return file != null ? file.getAbsolutePath() : "";
    }


    public static String getCameraCropPhotoPath() {
        File dir = AppContext.getContext().getExternalFilesDir(null);
        File file = new File(dir, "photoCrop/camera_crop.jpg");
        return file != null ? file.getAbsolutePath() : "";
    }
}
