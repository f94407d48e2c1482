/*
 * Copies a user-picked dashboard into a working directory and returns that same directory, which
 * arrives as the function's argument. Kind 0 treats the Uri as a document tree and hands the copy
 * to the activity's copyDocumentTree. Any other kind reads the Uri as a ZIP stream and unpacks
 * each entry under the directory. Checked I/O failures leave invoke, which cannot declare them,
 * through sneakyThrow.
 */
package Ali.Xanite;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DashboardImportTransformer implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final SettingsActivity activity;
    public final Uri uri;

    public DashboardImportTransformer(SettingsActivity activity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            Uri uri = this.uri;
            SettingsActivity settingsActivity = this.activity;
            // The argument must be a File; any other type fails this cast, and that exception is
            // also rethrown unchanged through sneakyThrow.
            File workingDir = (File) value;
            switch (this.kind) {
                case 0:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "$uri");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workingDir, "workingDir");
                    // DocumentFile.fromTreeUri reads uri as a tree Uri, such as one from a folder
                    // picker; the working directory is returned unchanged so the caller can keep
                    // using it.
                    settingsActivity.copyDocumentTree(androidx.documentfile.provider.DocumentFile.fromTreeUri(settingsActivity, uri), workingDir);
                    return workingDir;
                default:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "$uri");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workingDir, "workingDir");
                    // The canonical form resolves ".." and symbolic links, so the containment test
                    // below compares real locations rather than spellings.
                    File canonicalWorkingDir = workingDir.getCanonicalFile();
                    InputStream inputStream = settingsActivity.getContentResolver().openInputStream(uri);
                    // openInputStream can return null when the provider yields no stream; that
                    // case becomes an IOException here.
                    if (inputStream == null) {
                        throw new IOException("Failed to open the selected dashboard ZIP.");
                    }
                    try {
                        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
                        try {
                            while (true) {
                                ZipEntry entry = zipInputStream.getNextEntry();
                                if (entry == null) break;
                                // Entries with blank names are skipped entirely, being neither
                                // checked nor written.
                                if (!entry.getName().isBlank()) {
                                    File targetFile = new File(workingDir, entry.getName()).getCanonicalFile();
                                    // The trailing separator stops a sibling from passing as a
                                    // child; e.g. a canonical dir /data/work gives the prefix
                                    // /data/work/, which /data/work2/a does not start with.
                                    String canonicalPrefix = new StringBuilder().append(canonicalWorkingDir.getPath()).append(File.separator).toString();
                                    // An entry that resolves to the working directory itself, such
                                    // as "./", is allowed. Any other entry must start with the
                                    // prefix, so one like "../x" fails the whole import with an
                                    // IOException, and entries written before it stay on disk.
                                    if (!java.util.Objects.equals(targetFile.getPath(), canonicalWorkingDir.getPath())) {
                                        String targetPath = targetFile.getPath();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(targetPath, "getPath(...)");
                                        if (!targetPath.startsWith(canonicalPrefix)) {
                                            throw new IOException("The selected ZIP contains an invalid path.");
                                        }
                                    }
                                    // An existing directory is accepted as is; if mkdirs fails on
                                    // a missing one, the import stops.
                                    if (entry.isDirectory()) {
                                        if (!targetFile.exists()) {
                                            if (!targetFile.mkdirs()) {
                                                throw new IOException("Failed to create " + targetFile.getName() + " from the ZIP.");
                                            }
                                        }
                                    } else {
                                        // Parents are created too, because a ZIP may list a file
                                        // before its directory entry, or without one at all.
                                        File parentDir = targetFile.getParentFile();
                                        if (parentDir != null) {
                                            if (!parentDir.exists()) {
                                                if (!parentDir.mkdirs()) {
                                                    throw new IOException("Failed to create " + parentDir.getName() + " from the ZIP.");
                                                }
                                            }
                                        }
                                        // FileOutputStream truncates any file already at the
                                        // target, so an entry overwrites an earlier file of the
                                        // same name.
                                        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                                        try {
                                            // copyTo reads the zip stream only to the end of the
                                            // current entry, in 8192-byte buffers.
                                            kotlin.io.ByteStreamsKt.copyTo(zipInputStream, fileOutputStream, 8192);
                                        } catch (Throwable th) {
                                            // On failure the output stream is closed, with any
                                            // close error attached to the original, before the
                                            // error propagates.
                                            try {
                                                throw th;
                                            } finally {
                                                kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                                            }
                                        }
                                        fileOutputStream.close();
                                        // Only file entries call closeEntry; for directory
                                        // entries, getNextEntry closes the current entry itself.
                                        zipInputStream.closeEntry();
                                    }
                                }
                            }
                        } catch (Throwable zipError) {
                            try {
                                throw zipError;
                            } finally {
                                kotlin.io.CloseableKt.closeFinally(zipInputStream, zipError);
                            }
                        }
                        zipInputStream.close();
                    } catch (Throwable streamError) {
                        try {
                            throw streamError;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(inputStream, streamError);
                        }
                    }
                    inputStream.close();
                    return workingDir;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on invoke(Object).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
