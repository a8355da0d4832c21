/*
 * Declares an app-specific subclass of FileProviderBase that adds no behavior.
 */
package app.bralato.client;

import provider.FileProviderBase;

public final class UpdateFileProvider extends FileProviderBase {
}
