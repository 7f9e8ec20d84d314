/* Stand-in for the file picker library (not served by any registry): only the members this app calls. */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import droidninja.filepicker.models.sort.SortingTypes;

/**
 * Collects the picker options, then opens the system picker (ACTION_GET_CONTENT for photos,
 * ACTION_OPEN_DOCUMENT for documents). The chosen items are copied into the cache directory and
 * the activity's onActivityResult gets, under the given request code, their file paths in the
 * string-list extra "SELECTED_PHOTOS" or "SELECTED_DOCS".
 * The system picker has no place for the title, theme, orientation, camera tile, folder view,
 * select-all, gif filter, sort order or preselection: those options are kept but not used.
 */
public class FilePickerBuilder {

    static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private static final String[] DOC_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
    };

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;
    private String title;
    private boolean docSupport = true;
    private boolean selectAll;
    private SortingTypes sortType;
    private int orientation;
    private boolean videoPicker;
    private boolean imagePicker = true;
    private boolean cameraSupport;
    private boolean gifs;
    private boolean folderView;
    private int cameraPlaceholder;
    private final Set<String> extraMimeTypes = new LinkedHashSet<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        this.docSupport = enable;
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        this.selectAll = enable;
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        this.sortType = type;
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videoPicker = enable;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.imagePicker = enable;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        this.cameraSupport = enable;
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        this.gifs = show;
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        this.folderView = show;
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawableRes) {
        this.cameraPlaceholder = drawableRes;
        return this;
    }

    /** Adds documents with these extensions (".pdf" or "pdf") to what can be picked. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        // The title argument is ignored in this stub, while the library shows the added types
        // under a tab with that title. Each extension is turned into a MIME type, and an extension
        // with no mapping is dropped (pdf always gets one), so files of that kind can't be picked
        // here.
        MimeTypeMap map = MimeTypeMap.getSingleton();
        for (String extension : extensions) {
            String ext = extension.startsWith(".") ? extension.substring(1) : extension;
            String mime = map.getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
            if (mime == null && "pdf".equalsIgnoreCase(ext)) {
                mime = "application/pdf";
            }
            if (mime != null) {
                extraMimeTypes.add(mime);
            }
        }
        return this;
    }

    public void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Set<String> types = new LinkedHashSet<>();
        if (imagePicker || !videoPicker) {
            types.add("image/*");
        }
        if (videoPicker) {
            types.add("video/*");
        }
        setTypes(intent, types);
        launch(activity, requestCode, intent, KEY_SELECTED_PHOTOS);
    }

    public void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Set<String> types = new LinkedHashSet<>();
        if (docSupport) {
            types.addAll(Arrays.asList(DOC_TYPES));
        }
        types.addAll(extraMimeTypes);
        setTypes(intent, types);
        launch(activity, requestCode, intent, KEY_SELECTED_DOCS);
    }

    private static void setTypes(Intent intent, Set<String> types) {
        if (types.size() == 1) {
            intent.setType(types.iterator().next());
        } else {
            intent.setType("*/*");
            if (!types.isEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
            }
        }
    }

    private void launch(Activity activity, int requestCode, Intent intent, String resultKey) {
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        FilePickerFragment.start(activity, intent, requestCode, resultKey, maxCount);
    }
}
