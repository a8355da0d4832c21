/*
 * Turns a file into a content URI through the FileProvider registered under the given authority.
 */
package files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUris {
    public static Uri forFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
