/* Stand-in for the PDF pager library (not served by any registry): only the members this app calls. */
package es.voghdev.pdfviewpager.library.remote;

/** Downloads a URL to a local file and reports on a Listener. */
public interface DownloadFile {

    void download(String url, String destinationPath);

    interface Listener {
        /** The whole file is at destinationPath. */
        void onSuccess(String url, String destinationPath);

        /** Network or file error. */
        void onFailure(Exception e);

        /** Serious problem such as no room left on the device. */
        void onFailure(Error e);

        void onProgressUpdate(long downloadedBytes, long totalBytes);
    }
}
