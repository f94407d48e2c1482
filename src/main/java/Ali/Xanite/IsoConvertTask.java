/*
 * Converts a game image in the library to the xiso layout and saves the result beside the source
 * in the chosen games folder. It resolves the source's directory through the Storage Access
 * Framework and creates the output document. It then copies the source into a private work folder,
 * runs the native converter, and copies the converted file back into the document, setting
 * progress to 40, 90 and 100 along the way. Every path ends by posting a TaskRunnable with null
 * for success or a message string, after deleting the temp files and, on failure, the output
 * document.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IsoConvertTask implements Runnable {

    public final GameLibraryActivity activity;
    public final GameEntry source;
    /**
     * The display name of the document to create; it is also passed back with the result so the UI
     * can name the file.
     */
    public final String outputName;
    /**
     * When false, an existing file with the output name stops the task with an overwrite message
     * instead of being replaced.
     */
    public final boolean overwrite;
    /**
     * Receives the fixed percentages 40, 90 and 100 directly, and finer updates through
     * ProgressLambda during both copies.
     */
    public final ProgressSink progress;

    public IsoConvertTask(final GameLibraryActivity activity, final GameEntry source, final String outputName, final boolean overwrite, final ProgressSink progress) {
        this.activity = activity;
        this.source = source;
        this.outputName = outputName;
        this.overwrite = overwrite;
        this.progress = progress;
    }

    @Override
    public void run() {
        final ProgressSink progress = this.progress;
        final String outputName = this.outputName;
        final GameLibraryActivity activity = this.activity;
        final Uri treeUri = activity.gamesFolderUri;
        // Stays null only on full success; any non-null value is the message that TaskRunnable
        // kind 1 shows.
        String result;
        if (treeUri == null) {
            result = activity.getString(R.string.library_no_folder);
        } else {
            final DocumentFile root = DocumentFile.fromTreeUri(activity, treeUri);
            // Finds the directory that holds the source from its relative path, so the output is
            // written beside it.
            final DocumentFile directory = GameLibraryActivity.findParentDirectory(root, source.relativePath);
            if (directory == null) {
                result = activity.getString(R.string.library_convert_resolve_failed);
            } else {
                final DocumentFile existing = directory.findFile(outputName);
                if (existing != null && !overwrite) {
                    result = activity.getString(R.string.library_convert_overwrite_message, outputName);
                } else if (existing != null && !existing.delete()) {
                    result = activity.getString(R.string.library_convert_create_output_failed);
                } else {
                    final Uri directoryUri = directory.getUri();
                    Uri createdUri = null;
                    // createDocument can throw or return null, and both leave createdUri null,
                    // which is reported as a failure to create the output.
                    try {
                        createdUri = DocumentsContract.createDocument(activity.getContentResolver(), directoryUri,
                                "application/octet-stream", outputName);
                    } catch (Exception ignored) {
                    }
                    final DocumentFile outputDocument = createdUri != null ? DocumentFile.fromSingleUri(activity, createdUri) : null;
                    if (outputDocument == null) {
                        result = activity.getString(R.string.library_convert_create_output_failed);
                    } else {
                        final File externalFilesDir = activity.getExternalFilesDir(null);
                        // Uses internal storage when the external files directory is unavailable.
                        final File workDir = new File(externalFilesDir == null ? activity.getFilesDir() : externalFilesDir, "xiso-convert");
                        if (!workDir.exists() && !workDir.mkdirs()) {
                            // The empty output document is deleted here because the finally block
                            // below is not reached on this path.
                            outputDocument.delete();
                            result = activity.getString(R.string.library_convert_create_output_failed);
                        } else {
                            // One millisecond stamp names both temp files, so the input and output
                            // of a single run pair up.
                            final long stamp = System.currentTimeMillis();
                            final File inputFile = new File(workDir, "input-" + stamp + ".iso");
                            final File outputFile = new File(workDir, "output-" + stamp + ".xiso.iso");
                            boolean converted = false;
                            try {
                                final Uri sourceUri = source.uri;
                                final long sourceSize = source.sizeBytes;
                                final ProgressLambda copyProgress = new ProgressLambda(progress, 0);
                                boolean copied = false;
                                // A null stream from the resolver and an IOException both count as
                                // a failed copy.
                                try (InputStream in = activity.getContentResolver().openInputStream(sourceUri)) {
                                    if (in != null) {
                                        try (FileOutputStream out = new FileOutputStream(inputFile)) {
                                            GameLibraryActivity.copyStream(in, out, sourceSize, copyProgress);
                                        }
                                        copied = true;
                                    }
                                } catch (IOException e) {
                                    copied = false;
                                }
                                if (!copied) {
                                    result = activity.getString(R.string.library_convert_copy_input_failed);
                                } else {
                                    progress.setProgress(40);
                                    final XisoCallbackAdapter listener = new XisoCallbackAdapter(0);
                                    // The native converter returns a message on failure; null or a
                                    // blank string means it succeeded.
                                    result = XisoConverterNative.convert(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), listener);
                                    // The input copy is deleted right after conversion, before the
                                    // output is copied back to the folder.
                                    inputFile.delete();
                                    if (result == null || kotlin.text.StringsKt.isBlank(result)) {
                                        progress.setProgress(90);
                                        // A missing or zero-length output counts as a failure even
                                        // when the converter reported none.
                                        if (!outputFile.exists() || outputFile.length() <= 0L) {
                                            result = "Converted image was empty";
                                        } else if (!activity.copyFileToUri(outputFile, outputDocument.getUri(), new ProgressLambda(progress, 1))) {
                                            result = activity.getString(R.string.library_convert_copy_output_failed);
                                        } else {
                                            progress.setProgress(100);
                                            converted = true;
                                            result = null;
                                        }
                                    }
                                }
                            } finally {
                                // On any failure the partially written output document is removed
                                if (!converted) outputDocument.delete();
                                // Temp files are deleted on every path through the try, including
                                // exceptions from the copy or the converter.
                                inputFile.delete();
                                outputFile.delete();
                            }
                        }
                    }
                }
            }
        }
        // Posted on every path, including early failures, so the UI always receives the outcome
        // and the output name.
        activity.runOnUiThread(new TaskRunnable(activity, result, outputName, 1));
    }
}
