/*
 * Shows a batch of documents passed in through the view parameters and lets the user reject
 * entries, restore the full list, or open one for viewing. Rejecting an entry through the
 * long-press menu records its id in removedEntries and removes it from entries. The clear button
 * rebuilds entries from backup, the copy taken at creation. Viewing asks for storage permission;
 * when it is granted, startDownload pushes a waiting screen and requests the document.
 * downloadListener then saves the file to the Downloads directory and opens it unless waitingCtrl
 * has set downloadCanceled. OK hands the removed ids to the controller.
 */
package br.com.jalvalor.icpm.android.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.android.util.PermissionChecker;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.HttpsResponse;
import br.com.jalvalor.icpm.mobile.document.IcpmDocument;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.platform.ViewFactory;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.view.WaitingParameter;

import esec.util.ResourceBundle;
import esec.util.encoders.Hex;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

public class BatchActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * List adapter over the same vector the activity edits; a fresh adapter is set after each
     * change instead of notifying this one.
     */
    private class IcpmDocumentAdapter extends BaseAdapter {

        private Vector<IcpmDocument> documents;
        private Context context;

        public IcpmDocumentAdapter(Context context, Vector<IcpmDocument> documents) {
            this.context = context;
            this.documents = documents;
        }

        @Override
        public int getCount() {
            // A null vector shows as an empty list rather than failing here.
            return documents == null ? 0 : documents.size();
        }

        @Override
        public Object getItem(int position) {
            return documents.elementAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the document id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Each row shows only the document's text in the document_name view.
            IcpmDocument item = documents.elementAt(position);
            View rowView = LayoutInflater.from(context).inflate(R.layout.document_item, null);

            ((TextView) rowView.findViewById(R.id.document_name)).setText(item.getText());

            return rowView;
        }
    }

    /**
     * Request code sent with the storage permission request.
     */
    private static final int STORAGE_REQUEST_CODE = 22275;

    private ListView batchField;
    private IcpmDocumentAdapter adapter;
    private Button clear;
    private Vector<IcpmDocument> entries;
    /**
     * Ids of rejected documents, in rejection order; handed to the controller by clickOk and
     * emptied by the clear button.
     */
    private Vector<Long> removedEntries = new Vector<Long>();
    /**
     * Copy of the starting list, taken in onCreate before any rejection, so the clear button can
     * restore it.
     */
    private Vector<IcpmDocument> backup = new Vector<IcpmDocument>();
    /**
     * Position chosen in the last context menu; startDownload reads it later, after the permission
     * callback.
     */
    private int clickedItemIndex;
    private ViewFactory viewFactory;
    private Communicator communicator;
    /**
     * Set by waitingCtrl on cancel and reset by each startDownload; onFinished checks it before
     * opening the file.
     */
    private boolean downloadCanceled;

    /**
     * Controller for the waiting screen; ok does nothing, and hardware back behaves like cancel.
     */
    private Controller waitingCtrl = new Controller() {

        @Override
        public void ok(Object returnValue) {
        }

        @Override
        public void cancel(Object returnValue) {
            // Canceling does not stop the request; it only stops onFinished from opening the file
            // when the download completes.
            downloadCanceled = true;
            if (viewFactory.getCurrentViewType().ordinal == 17) {
                viewFactory.popView();
            }
        }

        @Override
        public void hardBack() {
            cancel(null);
        }

    };

    private ResultListener downloadListener = new ResultListener() {

        @Override
        public void onFinished(Object returnValue) {
            try {
                HttpsResponse response = (HttpsResponse) returnValue;
                // The file goes to the public Downloads directory, created first if it is missing.
                File tempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                tempDir.mkdirs();
                String mimeType = response.getContentType();
                // The extension comes from the response MIME type, e.g. "application/pdf" gives
                // "pdf", and a dot is added because createTempFile uses the suffix as given. An
                // unknown type gives null, and createTempFile then uses ".tmp".
                String docExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (docExt != null && !docExt.startsWith(".")) {
                    docExt = "." + docExt;
                }
                File tempFile = File.createTempFile("document", docExt, tempDir);
                FileOutputStream outStream = new FileOutputStream(tempFile);
                try {
                    IOUtils.copy(response.getInputStream(), outStream);
                } finally {
                    // Both streams are closed even when the copy throws.
                    IOUtils.closeQuietly(outStream);
                    IOUtils.closeQuietly(response.getInputStream());
                }

                if (viewFactory.getCurrentViewType().ordinal == 17) {
                    viewFactory.popView();
                }
                // A canceled download is still saved to disk; only the viewer launch is skipped.
                if (!downloadCanceled) {
                    Uri docUri = Uri.fromFile(tempFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(docUri, mimeType);
                    // Lets the viewer app read the file through the granted URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // Toasts are posted to the UI thread whatever thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BatchActivity.this, ResourceBundle
                                .get("android.sign_document.error.complex_cant_view"), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BatchActivity.this, ResourceBundle
                                .get("android.sign_document.error.complex_not_downloaded"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void onFailed(Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BatchActivity.this, ResourceBundle
                            .get("android.sign_document.error.complex_not_downloaded"), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without parameters the screen stays blank and every field below stays null.
        if (parameters == null) {
            return;
        }

        setContentView(R.layout.activity_batch);
        viewFactory = CDI.inject(ViewFactory.class);
        communicator = CDI.inject(Communicator.class);
        TextView displayData = (TextView) findViewById(R.id.batch_document_text);
        displayData.setText(parameters.getCustomText());

        batchField = (ListView) findViewById(R.id.list_batch_list);
        clear = (Button) findViewById(R.id.button_clear);
        // entries is the parameter object itself, so rejections and restores change the vector the
        // caller passed in.
        entries = (Vector<IcpmDocument>) parameters.getParameterObject();
        // Vector.clone is shallow: backup holds the same document objects in a separate vector.
        backup = (Vector<IcpmDocument>) entries.clone();
        adapter = new IcpmDocumentAdapter(this, entries);
        batchField.setAdapter(adapter);

        registerForContextMenu(batchField);

        final BatchActivity activity = this;

        clear.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                removedEntries.clear();
                entries.clear();

                // Copies from a clone of backup so that backup itself is never changed and can be
                // reused for later restores.
                for (IcpmDocument d : (Vector<IcpmDocument>) backup.clone()) {
                    entries.add(d);
                }
                adapter = new IcpmDocumentAdapter(activity, entries);
                batchField.setAdapter(adapter);
                // Hidden after a restore and shown again after the next rejection.
                clear.setVisibility(View.GONE);
            }

        });

        // Always true here, because a null parameters value already returned above.
        if (parameters != null) {
            refresh();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(ResourceBundle.get("batch_signature.title"));

        // Both items share the list view's id, so only their titles tell them apart.
        menu.add(0, v.getId(), 0, ResourceBundle.get("command.visualize"));
        menu.add(0, v.getId(), 0, ResourceBundle.get("command.reject"));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        clickedItemIndex = info.position;

        if (item.getTitle() == ResourceBundle.get("command.visualize")) {
            // The download does not start here; it starts from onRequestPermissionsResult once the
            // permission is granted.
            PermissionChecker.askPermission(STORAGE_REQUEST_CODE, this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else if (item.getTitle() == ResourceBundle.get("command.reject")) {
            // The id is read before the removal, because removing shifts later entries down by one
            // position.
            removedEntries.add(entries.get(clickedItemIndex).getId());
            entries.remove(clickedItemIndex);
            reload();
            clear.setVisibility(View.VISIBLE);
        }
        else {
            // Returning false leaves unhandled items to other handlers.
            return false;
        }

        return true;
    }

    private void reload() {
        adapter = new IcpmDocumentAdapter(this, entries);
        batchField.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        updateTexts(null);
    }

    public void clickOk(View v) {
        // Passes the removed-id vector itself, possibly empty, as the result.
        parameters.getController().ok(removedEntries);
    }

    public void clickCancel(View v) {
        parameters.getController().cancel(null);
        checkFlow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // A denied permission does nothing, with no message to the user.
        if (PermissionChecker.isGranted(grantResults)) {
            startDownload();
        }
    }

    private void startDownload() {
        IcpmDocument clickedItem = entries.get(clickedItemIndex);
        // Without a connection the user only gets a toast, and no waiting screen is pushed.
        if (!communicator.isConnected()) {
            Toast.makeText(getApplicationContext(),
                    ResourceBundle.get("no_connection.message.please_connect"),
                    Toast.LENGTH_LONG).show();
            return;
        }
        downloadCanceled = false;

        ViewParameters waitingParams = new WaitingParameter(waitingCtrl, 2)
            .setTitleText(ResourceBundle.get("sign_document_waiting.title"))
            .setCancelText(ResourceBundle.get("command.cancel"))
            .setCustomText(ResourceBundle.get("android.sign_document.waiting.download"));

        // The waiting screen is pushed before the request so its cancel button can set
        // downloadCanceled while the download runs.
        viewFactory.pushView(ViewType.WAITING_SCREEN, waitingParams, ViewAnimation.FORWARD_ANIMATION);
        // The document is requested by its MSS id and its hash as a hex string; the result arrives
        // in downloadListener.
        communicator.requestDocument(clickedItem.getMssId(), Hex.encodeToString(clickedItem.getHash()),
                downloadListener);
    }

    @Override
    public ViewType getType() {
        return ViewType.BATCH_SIGNATURE;
    }

}
