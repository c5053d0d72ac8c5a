/*
 * Lists certificates in one of two modes, chosen by the type of the parameter object. A Boolean
 * selects CertificateAdapter, which queries KeyRecords from the record manager (only valid ones
 * when the value is true) and draws a status icon for each row. Any other value is cast to a
 * Vector of PublicKeyStoreEntry and shown through a plain ArrayAdapter using each entry's text
 * form. In both modes a tap passes the position and the selected object to
 * FullController.itemSelected.
 */
package br.com.jalvalor.icpm.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import java.util.Vector;

public class ListCertificatesActivity extends BaseActivity {

	/* Look and feel */
	private ListView certField;
	
	// other fields
	private Boolean isRevocation;
	/**
	 * Set only in Boolean mode; refresh calls update on it only in that mode.
	 */
	private CertificateAdapter adapter;
	private RecordManager recordManager;
	/**
	 * Set only in Vector mode and read by importItemListener.
	 */
	private Vector<PublicKeyStoreEntry> entries;

	/* Listener */
	private AdapterView.OnItemClickListener importItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FullController controller = (FullController)parameters.getController();
			// Indexes entries by the tapped row, which matches because the ArrayAdapter was built
			// on this same Vector.
			controller.itemSelected(position, entries.elementAt(position));
		}

	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without parameters no layout is set and the activity stays blank.
		if (parameters == null) {
			return;
		}

		this.setContentView(R.layout.activity_list_certificates);
		this.certField = (ListView)this.findViewById(R.id.list_certificates_list);
		
		// The parameter type decides the mode, and refresh checks it again the same way.
		if (this.parameters.getParameterObject() instanceof Boolean) {
			this.adapter = new CertificateAdapter(this);
			this.certField.setAdapter(this.adapter);
			this.certField.setOnItemClickListener(this.adapter);
		} else {
			entries = (Vector<PublicKeyStoreEntry>) this.parameters.getParameterObject();
			this.certField.setAdapter(new ArrayAdapter<PublicKeyStoreEntry>(this, android.R.layout.simple_list_item_1, this.entries));			
			this.certField.setOnItemClickListener(this.importItemListener);
		}
		// Always true at this point, because onCreate returned earlier when parameters was null.
		if (this.parameters != null) {
			this.refresh();
		}
	}

	@Override
	public void refresh() {
		// Update title and command
		this.updateTexts(null);
		if (this.parameters.getParameterObject() instanceof Boolean) {
			// Must be set before update, because reloadCertificates reads it to choose the query
			// and would fail on a null Boolean.
			this.isRevocation = (Boolean)this.parameters.getParameterObject();
			// Reload dataset
			this.adapter.update();
		}
	}

	@Override
	public ViewType getType() {
		return ViewType.LIST_CERTIFICATE;
	}

	@Override
	public void inject() {
		super.inject();
		this.recordManager = CDI.inject(RecordManager.class);
	}

	/**
	 *  Implementation of a BaseAdapter to be used in a ListView
	 */
	private class CertificateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Vector<KeyRecord> certificates;
		private Context context;

		public CertificateAdapter(Context context) {
			this.context = context;
		}

		private void reloadCertificates() {
			try {
				// True lists only CERTIFICATE_VALID records (for revocation); false lists every
				// KeyRecord.
				if (isRevocation) {
					this.certificates = recordManager.query(KeyRecord.class).
							where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).list();
				} else { // List ALL certificates
					this.certificates = recordManager.query(KeyRecord.class).list();
				}
			} catch (RecordReadException e) {
				Log.error(ListCertificatesActivity.this, "Cannot load certificates", e);
			}
		}

		public void update() {
			this.reloadCertificates();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list means no rows rather than an exception.
			return this.certificates == null? 0 : this.certificates.size();
		}

		@Override
		public Object getItem(int position) {
			return this.certificates.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KeyRecord record = this.certificates.elementAt(position);
			
			LayoutInflater inflater = LayoutInflater.from(this.context); 
			// A fresh row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.certificate_item, null);
	
			TextView description = (TextView)convertView.findViewById(R.id.certificate_name);
			String cn = record.toUserString();  
			description.setText(cn);

			int imgId;
			// Icons follow the status ordinal: below 4 shows waiting, exactly 4 shows enabled,
			// above 4 shows canceled. For example, ordinal 2 shows the waiting icon and ordinal 5
			// the canceled icon.
			if ( record.getStatus().ordinal < 4 ) {
				imgId = R.drawable.icon_waiting;
			} else if ( record.getStatus().ordinal == 4 ) {
				imgId = R.drawable.icon_cert_enabled;
			} else {
				imgId = R.drawable.icon_cert_canceled;
			}
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.certificate_icon);
			icon.setImageResource(imgId);
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FullController controller =	(FullController)parameters.getController();
			controller.itemSelected(position, this.certificates.elementAt(position));
		}

	}
}
