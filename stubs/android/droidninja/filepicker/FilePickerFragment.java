/* Stand-in for the file picker library (not served by any registry): internal helper of FilePickerBuilder. */
package droidninja.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that starts the system picker, turns the chosen content into files in the
 * cache directory and hands their paths to the host activity's onActivityResult, under the
 * request code the app asked for.
 */
public class FilePickerFragment extends Fragment {

    private static final String TAG = "FilePickerFragment";
    private static final int PICK = 0x5e1;
    private static final String ARG_INTENT = "intent";
    private static final String ARG_REQUEST = "request";
    private static final String ARG_KEY = "key";
    private static final String ARG_MAX = "max";

    static void start(Activity activity, Intent intent, int requestCode, String resultKey, int maxCount) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_INTENT, intent);
        args.putInt(ARG_REQUEST, requestCode);
        args.putString(ARG_KEY, resultKey);
        args.putInt(ARG_MAX, maxCount);
        FilePickerFragment fragment = new FilePickerFragment();
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public FilePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getArguments().getParcelable(ARG_INTENT);
            startActivityForResult(intent, PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK) {
            return;
        }
        Activity activity = getActivity();
        Bundle args = getArguments();
        Intent result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            int max = args.getInt(ARG_MAX);
            for (Uri uri : pickedUris(data)) {
                // The system picker has no way to enforce the maximum, so extra picks are dropped
                // here after the fact. The library instead stops selection in its own screen once
                // the maximum is reached.
                if (paths.size() >= max) break;
                try {
                    paths.add(toFile(activity, uri));
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "Cannot read " + uri, e);
                }
            }
            result = new Intent();
            result.putStringArrayListExtra(args.getString(ARG_KEY), paths);
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        deliver(activity, args.getInt(ARG_REQUEST), result != null ? resultCode : Activity.RESULT_CANCELED, result);
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A file: Uri is used as it is; content is copied under cache/picked/ with its display name. */
    private static String toFile(Activity activity, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "picked";
        }
        name = name.replace('/', '_');
        File dir = new File(activity.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Unlike the library, which hands back the picked files' own paths, these are paths to
        // copies. Changes to them never reach the originals, and a name already in the folder gets
        // a time-prefixed copy.
        File out = new File(dir, name);
        if (out.exists()) {
            out = new File(dir, System.currentTimeMillis() + "_" + name);
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("No content for " + uri);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        return out.getAbsolutePath();
    }

    /** Calls the activity's own (protected) onActivityResult, as if it had started the picker. */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot deliver the picker result", e);
        }
    }
}
