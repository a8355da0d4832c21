package provider;

import androidx.core.content.FileProvider;

/**
 * Shares the paths that the manifest's FILE_PROVIDER_PATHS resource names.
 */
public class FileProviderBase extends FileProvider {
}
