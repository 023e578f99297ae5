package filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A file chooser dialog over the external storage. With file type "dir" it picks the folder
 * shown (OK button); with "file" it picks the file tapped. The chosen absolute path goes to every
 * listener added. Options come from FilePickerBuilder.
 */
public class FilePicker extends DialogFragment {

    private static final String TAG = "FilePicker";
    private static final String ARG_FILE_TYPE = "file_type";
    private static final String ARG_ALLOW_BROWSING = "allow_browsing";
    private static final String ARG_SHOW_HIDDEN = "show_hidden";
    private static final String ARG_KEEP_SELECTION = "keep_selection";
    private static final String ARG_DIRECTORY = "directory";
    private static final String PREFS = "file_picker";
    private static final String LAST_DIRECTORY = "last_directory";

    /**
     * A listener added twice is called once. Listeners are called in the order they were added.
     */
    private final Set<FilePickerListener> listeners = new LinkedHashSet<>();
    /**
     * Set only by FilePickerBuilder; an instance re-created by the system has none, so show()
     * works only on a built picker.
     */
    private FragmentManager fragmentManager;
    private File root;
    private File directory;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public interface FilePickerListener {
        void onFileSelected(String path);
    }

    public void addListener(FilePickerListener listener) {
        listeners.add(listener);
    }

    public void show() {
        show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After a re-creation the hosting activity is the listener again.
        if (activity instanceof FilePickerListener) {
            listeners.add((FilePickerListener) activity);
        }
    }

    private boolean isDirectoryType() {
        // Arguments come from FilePickerBuilder.build(), and every read of them assumes they are
        // set.
        return "dir".equals(getArguments().getString(ARG_FILE_TYPE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        root = Environment.getExternalStorageDirectory();
        // Saved state wins over the arguments, so a re-created dialog reopens the folder being
        // browsed, not the starting one.
        String start = (savedInstanceState != null ? savedInstanceState : getArguments())
                .getString(ARG_DIRECTORY);
        // A start folder that is missing or is no longer a directory falls back to the storage
        // root.
        directory = start != null && new File(start).isDirectory() ? new File(start) : root;

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // entries and the adapter rows share positions; load() keeps them in step.
        listView.setOnItemClickListener((parent, view, position, id) ->
                onEntryClicked(entries.get(position)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(directory.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (isDirectoryType()) {
            // Reads directory at click time, so OK picks the folder shown then, not the one first
            // opened.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> select(directory));
        }
        // Created before load(), because load() sets the dialog's title.
        dialog = builder.create();
        load(directory);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_DIRECTORY, directory.getAbsolutePath());
    }

    private void onEntryClicked(File file) {
        if (file.isDirectory()) {
            // With browsing off, a tap on a folder does nothing. In "dir" mode only OK selects.
            if (getArguments().getBoolean(ARG_ALLOW_BROWSING)) {
                load(file);
            }
        } else {
            // Listeners are told before the dialog closes.
            select(file);
            dismiss();
        }
    }

    /** Lists the folder: its parent first (while inside the root), then folders, then files. */
    private void load(File folder) {
        directory = folder;
        boolean showHidden = getArguments().getBoolean(ARG_SHOW_HIDDEN);
        boolean dirsOnly = isDirectoryType();
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles() returns null for an unreadable folder, which then lists only the ".." entry.
        File[] children = folder.listFiles();
        if (children != null) {
            // Sorted case-insensitively before the split, so folders and files each stay in name
            // order.
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                // Names starting with "." count as hidden.
                if (!showHidden && child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (!dirsOnly) {
                    files.add(child);
                }
            }
        }
        entries.clear();
        adapter.clear();
        File parent = folder.getParentFile();
        // ".." is offered only with browsing on and never at the root, so browsing cannot go above
        // external storage.
        if (getArguments().getBoolean(ARG_ALLOW_BROWSING) && parent != null
                && !folder.getAbsolutePath().equals(root.getAbsolutePath())) {
            entries.add(parent);
            adapter.add("..");
        }
        for (File f : folders) {
            entries.add(f);
            adapter.add(f.getName() + "/");
        }
        for (File f : files) {
            entries.add(f);
            adapter.add(f.getName());
        }
        dialog.setTitle(folder.getAbsolutePath());
    }

    private void select(File file) {
        if (getArguments().getBoolean(ARG_KEEP_SELECTION)) {
            // Remembers a folder, not a file: the chosen folder itself, or the folder holding the
            // chosen file.
            File folder = file.isDirectory() ? file : file.getParentFile();
            getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(LAST_DIRECTORY, folder.getAbsolutePath()).apply();
        }
        for (FilePickerListener listener : listeners) {
            listener.onFileSelected(file.getAbsolutePath());
        }
    }

    public static class FilePickerBuilder {
        private Context context;
        private FragmentManager fragmentManager;
        private boolean allowBrowsing;
        private boolean showHiddenFiles;
        private boolean keepSelection;
        /**
         * Anything but "dir" picks a file.
         */
        private String fileType = "file";

        public FilePickerBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public FilePickerBuilder withFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public FilePickerBuilder setAllowBrowsing(boolean allowBrowsing) {
            this.allowBrowsing = allowBrowsing;
            return this;
        }

        public FilePickerBuilder setShowHiddenFiles(boolean showHiddenFiles) {
            this.showHiddenFiles = showHiddenFiles;
            return this;
        }

        /** "dir" picks a folder, anything else a file. */
        public FilePickerBuilder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        /** Starts the next picker in the folder of the last choice. */
        public FilePickerBuilder setKeepSelection(boolean keepSelection) {
            this.keepSelection = keepSelection;
            return this;
        }

        public FilePicker build() {
            FilePicker picker = new FilePicker();
            Bundle args = new Bundle();
            args.putString(ARG_FILE_TYPE, fileType);
            args.putBoolean(ARG_ALLOW_BROWSING, allowBrowsing);
            args.putBoolean(ARG_SHOW_HIDDEN, showHiddenFiles);
            args.putBoolean(ARG_KEEP_SELECTION, keepSelection);
            picker.setArguments(args);
            // Only with keep selection does the picker start in the remembered folder. If none is
            // stored, the value is null and onCreateDialog uses the root.
            if (keepSelection) {
                args.putString(ARG_DIRECTORY, context.getSharedPreferences(PREFS,
                        Context.MODE_PRIVATE).getString(LAST_DIRECTORY, null));
            }
            picker.fragmentManager = fragmentManager;
            return picker;
        }
    }
}
