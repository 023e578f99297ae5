/*
 * Backs up three content-provider tables (installed apps, profile configs and usage) to one CSV
 * file, and restores them from such a file. The fragment's import and export preferences set the
 * exporting flag. They then start a step that depends on the platform. Below API 29 that is a file
 * picker, shown after the storage permission is granted. From API 29, export goes straight into
 * Downloads through MediaStore, and import goes through the system content chooser. The file holds
 * three sections in a fixed order, each opened by a header row and split by a single-cell
 * separator row; restore counts separators to know which table a row belongs to.
 */
package com.draterel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.kidzoye.parentalcontrol.R;
import com.draterel.view.BaseActivity;

import app.util.ResetTimeFormatter;
import filepicker.FilePicker;
import app.applock.InstalledAppsContract;
import app.applock.ProfileContract;
import app.applock.UsageContract;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.RFC4180Parser;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;

public class BackUpRestoreActivity extends BaseActivity implements FilePicker.FilePickerListener {

    // The row between two sections of the backup file
    private static final String SECTION_SEPARATOR = "SF---------------SF-----------------SF";

    /**
     * The task started last; runBackUpTask starts a new one only when this is null or FINISHED,
     * and onDestroy cancels it.
     */
    private BackUpRestoreTask currentTask;
    /**
     * Set by the fragment on every preference click, before anything else runs; it picks export or
     * import in the task and a directory or a file in the picker.
     */
    public boolean exporting;


    /**
     * Writes the apps, profile config and usage sections in that order, each with a header row and
     * a separator row between them. Each row's column order must match the indexes that
     * restoreAppRow, addConfigRow and addUsageRow read back, so any new column must be appended at
     * the end of its row on both sides.
     */
    private void writeCsv(OutputStreamWriter out) throws IOException {
        CSVWriter writer = new CSVWriter(out);

        Cursor installedAppscursor = getContentResolver().query(InstalledAppsContract.CONTENT_URI, null, null, null, null);

        // Restore never reads these header names; it only skips the row, so the labels can change
        // without breaking old backups.
        String[] title = {"Package", "Name", "TF", "TL", "ST", "ET", "TFH", "TLH", "PI", "TY", "UNI"};
        writer.writeNext(title);
        int packageName = installedAppscursor.getColumnIndex("package_name");
        int appName = installedAppscursor.getColumnIndex("app_name");
        int timeInForGround = installedAppscursor.getColumnIndex("time_in_forground");
        int launchCount = installedAppscursor.getColumnIndex("total_launches");
        int startTime = installedAppscursor.getColumnIndex("start_time");
        int endTime = installedAppscursor.getColumnIndex("end_time");
        int hourlyTimeInForeground = installedAppscursor.getColumnIndex("hourly_time_in_forground");
        int hourlyLaunches = installedAppscursor.getColumnIndex("hourly_total_launches");
        int pinnedData = installedAppscursor.getColumnIndex("pinned");
        int type = installedAppscursor.getColumnIndex("type");
        int uninstallData = installedAppscursor.getColumnIndex("uninstalled");

        while (installedAppscursor.moveToNext()) {
            String[] data = {
                    installedAppscursor.getString(packageName),
                    installedAppscursor.getString(appName),
                    installedAppscursor.getString(timeInForGround),
                    installedAppscursor.getString(launchCount),
                    installedAppscursor.getString(startTime),
                    installedAppscursor.getString(endTime),
                    installedAppscursor.getString(hourlyTimeInForeground),
                    installedAppscursor.getString(hourlyLaunches),
                    installedAppscursor.getString(pinnedData),
                    installedAppscursor.getString(type),
                    installedAppscursor.getString(uninstallData),

            };
            writer.writeNext(data);
        }

        // A one-cell row whose only cell is the marker; restoreFromReader compares cols[0] against
        // it to move to the next section.
        writer.writeNext(new String[]{SECTION_SEPARATOR});


        Cursor profileCursor = getContentResolver().query(ProfileContract.profileConfigsUri, null, null, null, null);
        writer.writeNext(new String[]{"Package", "Config", "E", "BN", "BL", "TA", "TA1", "TA2", "TA3", "TA4", "TA5", "TA6", "P", "T", "AO", "TT", "CU", "NEW", "HPB", "WLP", "AC", "PU"});

        while (profileCursor.moveToNext()) {
            int profilePackage = profileCursor.getColumnIndex("package_name");
            int config = profileCursor.getColumnIndex("config");
            int enabled = profileCursor.getColumnIndex("enabled");
            int blockNotification = profileCursor.getColumnIndex("block_notification");
            int blockOnLaunch = profileCursor.getColumnIndex("block_launch");
            int timeAllowed = profileCursor.getColumnIndex("time_allowed");
            int timeAllowed1 = profileCursor.getColumnIndex("time_allowed1");
            int timeAllowed2 = profileCursor.getColumnIndex("time_allowed2");
            int timeAllowed3 = profileCursor.getColumnIndex("time_allowed3");
            int timeAllowed4 = profileCursor.getColumnIndex("time_allowed4");
            int timeAllowed5 = profileCursor.getColumnIndex("time_allowed5");
            int timeAllowed6 = profileCursor.getColumnIndex("time_allowed6");
            int profile = profileCursor.getColumnIndex("profile");
            int profileType = profileCursor.getColumnIndex("type");
            int motivationalText = profileCursor.getColumnIndex("motivational_text");
            int configName = profileCursor.getColumnIndex("config_name");
            int totalTime = profileCursor.getColumnIndex("total_time");
            int combineUsage = profileCursor.getColumnIndex("combine_usage");
            int newAppsAlertStatus = profileCursor.getColumnIndex("add_newly_installed_apps");
            int hidePauseButton = profileCursor.getColumnIndex("hide_pause_button");
            int whiteListedPackages = profileCursor.getColumnIndex("white_listed_package");
            int additionalConfig = profileCursor.getColumnIndex("additional_config");
            int pausedUntil = profileCursor.getColumnIndex("paused_until");
            // Twenty-three values: index 12 is profile, 13 type, 14 motivational text, 15 to 21
            // the later settings and 22 paused_until, the same positions addConfigRow reads.
            String[] data = {
                    profileCursor.getString(profilePackage),
                    profileCursor.getString(config),
                    profileCursor.getString(enabled),
                    profileCursor.getString(blockNotification),
                    profileCursor.getString(blockOnLaunch),
                    profileCursor.getString(timeAllowed),
                    profileCursor.getString(timeAllowed1),
                    profileCursor.getString(timeAllowed2),
                    profileCursor.getString(timeAllowed3),
                    profileCursor.getString(timeAllowed4),
                    profileCursor.getString(timeAllowed5),
                    profileCursor.getString(timeAllowed6),
                    profileCursor.getString(profile),
                    profileCursor.getString(profileType),
                    profileCursor.getString(motivationalText),
                    profileCursor.getString(configName),
                    profileCursor.getString(totalTime),
                    profileCursor.getString(combineUsage),
                    profileCursor.getString(newAppsAlertStatus),
                    profileCursor.getString(hidePauseButton),
                    profileCursor.getString(whiteListedPackages),
                    profileCursor.getString(additionalConfig),
                    profileCursor.getString(pausedUntil)
            };
            writer.writeNext(data);
        }

        writer.writeNext(new String[]{SECTION_SEPARATOR});

        Cursor usageCursor = getContentResolver().query(UsageContract.usageUri, null, null, null, null);

        // Five columns are written, but addUsageRow restores only the first three: package, time
        // spent on and time in foreground.
        String[] titleUsageData = {"Package", "TSO", "TINF", "NAME", "TYPE"};
        writer.writeNext(titleUsageData);

        int packageNameUsage = usageCursor.getColumnIndex("package_name");
        int timeSpentOn = usageCursor.getColumnIndex("time_spent_on");
        int timeInForeground = usageCursor.getColumnIndex("time_in_forground");
        int appNameUsage = usageCursor.getColumnIndex("app_name");
        int typeUsage = usageCursor.getColumnIndex("type");


        while (usageCursor.moveToNext()) {
            String[] data = {
                    usageCursor.getString(packageNameUsage),
                    usageCursor.getString(timeSpentOn),
                    usageCursor.getString(timeInForeground),
                    usageCursor.getString(appNameUsage),
                    usageCursor.getString(typeUsage)
            };
            writer.writeNext(data);
        }
        // Closing the CSVWriter flushes the buffered rows into the passed writer before the
        // cursors are released.
        writer.close();
        usageCursor.close();
        profileCursor.close();
        installedAppscursor.close();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackUpRestoreFragment fragment = new BackUpRestoreFragment();
        // Hosts the import/export preference screen in the layout's frame container.
        getFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending task from running after the activity is gone. The progress
        // dialog belongs to this activity, so it closes here; a cancelled task never reaches
        // onPostExecute.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask.progressDialog.dismiss();
        }
    }

    /**
     * Runs on the task's background thread. Any exception, from the provider, the stream or the
     * file, is caught below and turned into the data_extract_error message. filePath is used only
     * below API 29; from API 29 the fragment passes an empty string.
     */
    private void exportCsv(String filePath) {
        try {
            CharSequence now = ResetTimeFormatter.getInstance(context).getFileTimestamp();
            String fileName = "draterel-" + now + ".csv";

            // From API 29 the file is created as a MediaStore entry under Downloads instead of at
            // a path; "wt" opens the new entry for writing with truncation.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/csv");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                OutputStream outputStream = resolver.openOutputStream(uri, "wt");
                OutputStreamWriter outWriter = new OutputStreamWriter(outputStream);
                writeCsv(outWriter);
                outWriter.close();

                final String COPY = getString(R.string.share);
                // The snackbar names the Downloads folder and offers a share action for the same
                // content Uri.
                showSnackbar(String.format(getString(R.string.data_extracted), "Downloads"), COPY,
                        v -> shareUri(uri, COPY, v));
            } else {

                // The name is built from the timestamp, e.g. "draterel-" + now + ".csv", so
                // each export gets its own file instead of replacing the last one.
                String csv = filePath + "//" + fileName;

                // If a file with this name already exists, createNewFile leaves it, and FileWriter
                // then overwrites its contents.
                File file = new File(csv);
                file.createNewFile();
                FileWriter writer = new FileWriter(file);

                writeCsv(writer);


                writer.close();
                final String COPY = getString(R.string.share);
                // Here the snackbar shows the full path, and sharing goes through FileProvider
                // because a raw file path cannot be shared.
                showSnackbar(String.format(getString(R.string.data_extracted), csv), COPY,
                        v -> shareFile(file, COPY, v));
            }
        } catch (Exception e) {
            showMessage(getString(R.string.data_extract_error));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the one startFilePick uses for the storage permission; if it is
        // denied, or the grant array is empty, nothing happens.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFilePicker();
                }
            }
        }
    }


    @Override
    public void onFileSelected(String path) {
        runBackUpTask(path);
    }

    private void runBackUpTask(String path) {
        // This allows only one backup or restore at a time; a second request while one is pending
        // or running just shows the in-progress message.
        if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
            currentTask = new BackUpRestoreTask();
            currentTask.execute(path);
        } else {
            showMessage(R.string.b_r_in_progress);
        }
    }

    /**
     * Reads quotes the way CSVWriter writes them (doubled, RFC 4180); the default parser would
     * also take a backslash as an escape and lose it, or the rest of the file after a trailing one.
     */
    private static CSVReader openCsv(Reader in) {
        return new CSVReaderBuilder(in).withCSVParser(new RFC4180Parser()).build();
    }

    /**
     * Restore starts at category 0 with first = true, so the app section's header row is skipped.
     * A row shorter than its section needs (a malformed file) ends the restore with an error.
     */
    private void importFile(String path) {
        File file = new File(path);
        // try-with-resources closes the reader, and with it the FileReader, whether the restore
        // ends normally or by an exception.
        try (CSVReader reader = openCsv(new FileReader(file))) {
            restoreFromReader(0, true, reader);
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass, or this
            // handler could never be reached.
            showMessage(getString(R.string.file_not_found));
        } catch (IOException | CsvValidationException | ArrayIndexOutOfBoundsException e) {
            showMessage(getString(R.string.export_error));
        }
    }

    /**
     * Takes one path argument. The dialog is shown as non-cancellable in onPreExecute and
     * dismissed in onPostExecute; on cancel, onDestroy dismisses it instead.
     */
    private class BackUpRestoreTask extends AsyncTask<String, Void, Void> {

        private final ProgressDialog progressDialog;

        BackUpRestoreTask() {
            // Built in the constructor, on the main thread, so that onDestroy has a dialog to
            // dismiss even before onPreExecute has run.
            this.progressDialog = new ProgressDialog(BackUpRestoreActivity.this);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.b_r_in_progress));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... path) {
            if (exporting) {
                // The chosen directory is saved under "export_path"; from API 29 this stores the
                // empty path passed by the fragment.
                prefs.setString("export_path", path[0]);
                exportCsv(path[0]);
            } else {
                importFile(path[0]);
            }
            return null;
        }
    }

    private void shareUri(Uri uri, String title, View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        ContentResolver cR = getContentResolver();
        // The MIME type comes from the resolver, so the chooser lists only apps that accept that
        // type, here the text/csv set on insert.
        shareIntent.setType(cR.getType(uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, title));
    }

    private void shareFile(File file, String title, View view) {
        // The authority must equal the one the FileProvider is declared with in the manifest, and
        // the file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, "com.draterel.fileprovider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        ContentResolver cR = getContentResolver();
        shareIntent.setType(cR.getType(fileUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, title));
    }


    private void showFilePicker() {
        FilePicker.FilePickerBuilder filePickerBuilder = new FilePicker.FilePickerBuilder()
                .withContext(BackUpRestoreActivity.this)
                .withFragmentManager(getFragmentManager())
                .setAllowBrowsing(true)
                .setShowHiddenFiles(true)
                .setFileType(exporting ? "dir" : "file");
        filePickerBuilder.setKeepSelection(true);
        FilePicker filePicker = filePickerBuilder.build();
        filePicker.show();
        // The activity itself receives the selection through onFileSelected.
        filePicker.addListener(BackUpRestoreActivity.this);
    }

    /**
     * Category 0 is apps, 1 is profile configs, and any higher value is usage. App rows are
     * upserted one at a time as they are read. Config and usage rows are collected and written in
     * bulk after the whole file is read, so a failure while reading leaves those two tables
     * unchanged. The caller passes first = true to skip the opening header.
     */
    private void restoreFromReader(int category, boolean first, CSVReader reader)
            throws IOException, CsvValidationException {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentValues> configdata = new ArrayList<>();
        ArrayList<ContentValues> usageData = new ArrayList<>();
        String[] cols;
        // A separator row starts the next section; the row right after it is that section's header.
        while ((cols = reader.readNext()) != null) {
            if (cols[0] != null && cols[0].equals(SECTION_SEPARATOR)) {
                category++;
                first = true;
                continue;
            }
            // Trace: the first row (the app header) is skipped because first is true. Later app
            // rows are restored. The separator raises category to 1 and sets first again, so the
            // config header is skipped too. Every row, skipped or not, clears first.
            if (!first) {
                if (category == 0) {
                    restoreAppRow(cols, resolver);
                } else if (category == 1) {
                    addConfigRow(cols, configdata);
                } else {
                    addUsageRow(cols, resolver, usageData);
                }
            }
            first = false;
        }

        // The whole config table is replaced, but only when the file held at least one config row;
        // an empty config section leaves the existing configs in place.
        if (configdata.size() > 0) {
            resolver.delete(ProfileContract.profileConfigsUri, null, null);
            ContentValues[] tArray = new ContentValues[configdata.size()];
            resolver.bulkInsert(ProfileContract.profileConfigsUri, configdata.toArray(tArray));
        }

        if (usageData.size() > 0) {
            // Existing usage rows whose time_spent_on is at or below the last restored row's value
            // are deleted before insert. For example, if the file's final usage row has
            // time_spent_on 500, stored rows up to 500 are dropped and rows above it stay.
            ContentValues value = usageData.get(usageData.size() - 1);
            resolver.delete(UsageContract.usageUri, "time_spent_on <= ?",
                    new String[]{value.getAsString("time_spent_on")});
            ContentValues[] tArray = new ContentValues[usageData.size()];
            resolver.bulkInsert(UsageContract.usageUri, usageData.toArray(tArray));
        }
        // Shown whenever the read finishes, even when every section was empty.
        showMessage(getString(R.string.restore_completed));
    }

    private void addUsageRow(String[] cols, ContentResolver resolver, ArrayList<ContentValues> usageData) {
        // The row needs at least three cells; a shorter one throws ArrayIndexOutOfBoundsException,
        // which the callers catch.
        ContentValues values = new ContentValues();
        values.put("package_name", cols[0]);
        values.put("time_spent_on", cols[1]);
        values.put("time_in_forground", cols[2]);
        usageData.add(values);
    }

    /**
     * Accepts rows of several lengths so that backups with fewer columns still load. Cells 12 and
     * 13 are always read, so a row needs at least 14 cells. A 15-cell row adds motivational text.
     * Cells 15 to 21 are read only as a block, and cell 22 is read only if present.
     */
    private void addConfigRow(String[] cols, ArrayList<ContentValues> configdata) {
        ContentValues values = new ContentValues();
        values.put("package_name", cols[0]);
        if (cols.length > 1) {
            values.put("config", cols[1]);
            values.put("enabled", cols[2]);
            values.put("block_notification", cols[3]);
            values.put("block_launch", cols[4]);
            values.put("time_allowed", cols[5]);
            values.put("time_allowed1", cols[6]);
            values.put("time_allowed2", cols[7]);
            values.put("time_allowed3", cols[8]);
            values.put("time_allowed4", cols[9]);
            values.put("time_allowed5", cols[10]);
            values.put("time_allowed6", cols[11]);
        }

        // An empty profile cell leaves the column unset, so the insert uses the table's default.
        if (!TextUtils.isEmpty(cols[12])) {
            values.put("profile", cols[12]);
        }
        values.put("type", cols[13]);

        if (cols.length > 14) {
            values.put("motivational_text", cols[14]);
        }

        if (cols.length > 15) {
            values.put("config_name", cols[15]);
            values.put("total_time", cols[16]);
            values.put("combine_usage", cols[17]);
            values.put("add_newly_installed_apps", cols[18]);
            values.put("hide_pause_button", cols[19]);
            values.put("white_listed_package", cols[20]);
            values.put("additional_config", cols[21]);

        }
        if (cols.length > 22) {
            values.put("paused_until", cols[22]);
        }
        configdata.add(values);
    }

    /**
     * Rows with six or fewer cells are silently skipped. Cells 6 to 10 are optional, so older,
     * shorter rows still restore. The package in cell 0 is the key: the row is updated if that
     * package exists and inserted otherwise.
     */
    private void restoreAppRow(String[] cols, ContentResolver resolver) {
        ContentValues values = new ContentValues();

        if (cols.length > 5) {
            values.put("app_name", cols[1]);
            values.put("time_in_forground", cols[2]);
            values.put("total_launches", cols[3]);
            values.put("start_time", cols[4]);
            values.put("end_time", cols[5]);
            if (cols.length > 6)
                values.put("hourly_time_in_forground", cols[6]);
            if (cols.length > 7)
                values.put("hourly_total_launches", cols[7]);
            if (cols.length > 8)
                values.put("pinned", cols[8]);
            if (cols.length > 9)
                values.put("type", cols[9]);
            if (cols.length > 10)
                values.put("uninstalled", cols[10]);
            int updated = resolver.update(InstalledAppsContract.CONTENT_URI, values, "package_name = ? ",
                    new String[]{cols[0]});
            if (updated <= 0) {
                // package_name is added only for the insert, because the update already matches on
                // it.
                values.put("package_name", cols[0]);
                resolver.insert(InstalledAppsContract.CONTENT_URI, values);
            }
        }

    }


    /**
     * Shows the preferences from R.xml.backup, which must define the keys "import" and "export"
     * used below.
     */
    public static class BackUpRestoreFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.backup);
            findPreference("import").setOnPreferenceClickListener(this);
            findPreference("export").setOnPreferenceClickListener(this);

        }


        @Override
        public boolean onPreferenceClick(Preference preference) {
            BackUpRestoreActivity mActivity = (BackUpRestoreActivity) getActivity();
            // Any key other than "export" is treated as import.
            mActivity.exporting = preference.getKey().equals("export");
            startFilePick(mActivity);
            return true;
        }

        private void startFilePick(BackUpRestoreActivity mActivity) {
            // From API 29, export needs no picker because it writes to Downloads. Import uses the
            // system content chooser, whose result arrives in onActivityResult.
            if (Build.VERSION.SDK_INT >= 29) {
                if (mActivity.exporting) {
                    mActivity.runBackUpTask("");
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, 2);
                }
            } else {
                // Below API 29 the storage permission is asked for on the activity, so its
                // onRequestPermissionsResult, with code 1, shows the picker once the permission is
                // granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else
                    mActivity.showFilePicker();
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            super.onActivityResult(requestCode, resultCode, resultData);
            // onActivityResult does not check the request code. A cancelled chooser, or a result
            // without data, does nothing.
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                if (uri != null) {
                    BackUpRestoreActivity mActivity = (BackUpRestoreActivity) getActivity();
                    // The restore runs in this callback itself, not through BackUpRestoreTask, so
                    // no progress dialog is shown and the single-task check does not apply.
                    try (InputStream stream = mActivity.getContentResolver().openInputStream(uri);
                         CSVReader reader = openCsv(new InputStreamReader(stream))) {
                        mActivity.restoreFromReader(0, true, reader);
                    } catch (FileNotFoundException e) {
                        mActivity.showMessage(getString(R.string.file_not_found));
                    } catch (IOException | CsvValidationException | ArrayIndexOutOfBoundsException e) {
                        mActivity.showMessage(getString(R.string.export_error));
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.backup_restore;
    }

    @Override
    protected void hideAdView() {
        // The ad view is hidden both here and on resume, so it stays hidden on this screen.
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    @Override
    protected void hideAdViewOnResume() {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }
}
