/*
 * Bootstraps the mobile application through a lazily created singleton whose static entry points
 * delegate to instance methods. Its service fields are injected from CDI when the instance is
 * first built, and registerOnCdi binds the implementations for most of them, so that registration
 * comes before the first call to any other static method. load upgrades storage, reports a changed
 * library version to the MCC, then seeds the MCC server record and template zero. initViews starts
 * the menu flow and reports the first view context once. initServices handles an optional push
 * message, starts polling, and reports the first poll's outcome through firstPollListener.
 */
package br.com.jalvalor.icpm.mobile.application;

import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.EmptyRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.ContextType;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.communication.CommunicatorImpl;
import br.com.jalvalor.icpm.mobile.communication.MessageServiceImpl;
import br.com.jalvalor.icpm.mobile.communication.ServerCacheImpl;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.config.ConfigServiceImpl;
import br.com.jalvalor.icpm.mobile.document.DocumentHelper;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.flow.FlowManagerImpl;
import br.com.jalvalor.icpm.mobile.flow.MenuFlow;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ConfigRecord;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.persistence.RecordManagerImpl;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;
import br.com.jalvalor.icpm.mobile.signer.CryptoServiceImpl;
import br.com.jalvalor.icpm.mobile.signer.EncrypterImpl;

import esec.lang.EsecRuntimeException;
import esec.util.BooleanUtils;
import esec.util.encoders.Base64;

/**
 * Helper for {@link IcpmApplication} implementations.
 * <p>
 * Instances of {@link IcpmApplication} can delegate some responsibilities here in order to simplify development.
 * </p>
 *
 */
public class ApplicationHelper {

	/**
	 * Single shared instance, created on first use by getInstance.
	 */
	private static ApplicationHelper instance;

	/**
	 * Like the fields below, resolved through CDI.inject while the singleton is being constructed.
	 */
	private RecordManager recordManager = CDI.inject(RecordManager.class);

	private Communicator communicator = CDI.inject(Communicator.class);

	private ConfigService configService = CDI.inject(ConfigService.class);

	private MessageService messageService = CDI.inject(MessageService.class);

	private FlowManager flowManager = CDI.inject(FlowManager.class);

	private StoreFactory storeFactory = CDI.inject(StoreFactory.class);

	/**
	 * Set by doInitViews; notified with null when the first VIEW context starts, then cleared so
	 * it fires at most once.
	 */
	private ResultListener viewListener;

	/**
	 * Set by doInitServices and kept so firstPollListener can report the first poll's outcome and
	 * then clear it; later polls no longer reach it.
	 */
	private ResultListener serviceListener;

	/**
	 * One-shot watcher for the first VIEW context; contexts of other types are ignored and leave
	 * it registered.
	 */
	private ContextChangeListener nextPushViewListener = new ContextChangeListener() {

		public void onContextStarted(IContext context) {
			// Once CDI is ending, context events are ignored entirely.
			if (CDI.isEnding()) {
				return;
			}
			if (context.getContextType().equals(ContextType.VIEW)) {
				if (viewListener != null) {
					viewListener.onFinished(null);
					viewListener = null;
				}
				// Unregisters itself after the first VIEW context, so later views do not trigger
				// it again.
				CDI.removeContextChangeListener(this);
			}
		}

		@Override
		public void onContextEnded(IContext context) {
			// do nothing here
		}
	};

	/**
	 * Receives the poll result as a Boolean telling whether new messages were found.
	 */
	private ResultListener firstPollListener = new ResultListener() {

		public void onFinished(Object returnValue) {
			if (CDI.isEnding()) {
				return;
			}

			// Unboxing means a null returnValue would throw NullPointerException here.
			boolean hasNewMessages = (Boolean) returnValue;
			boolean processedNext = false;

			// When the poll found nothing, a queued message is tried instead; e.g. hasNewMessages
			// false and processNext returning true reports TRUE.
			if (!hasNewMessages) {
				processedNext = messageService.processNext(false);
			}

			if (serviceListener != null) {
				serviceListener.onFinished(BooleanUtils.valueOf(hasNewMessages || processedNext));
				serviceListener = null;
			}
		}

		// Failures are forwarded even while CDI is ending, unlike onFinished.
		public void onFailed(Exception ex) {
			if (serviceListener != null) {
				serviceListener.onFailed(ex);
				serviceListener = null;
			}
		}
	};

	/**
	 * Constructing the instance runs every CDI.inject field initializer, so the first call fixes
	 * which implementations are used.
	 */
	private static ApplicationHelper getInstance() {
		if (instance == null) {
			instance = new ApplicationHelper();
		}
		return instance;
	}

	/**
	 * Binds each core interface to its implementation class; MessageCodec is bound to itself.
	 */
	public static void registerOnCdi() {
		// Register all implementations of the application core
		CDI.register(Communicator.class, CommunicatorImpl.class);
		CDI.register(ConfigService.class, ConfigServiceImpl.class);
		CDI.register(CryptoService.class, CryptoServiceImpl.class);
		CDI.register(Encrypter.class, EncrypterImpl.class);
		CDI.register(FlowManager.class, FlowManagerImpl.class);
		CDI.register(MessageService.class, MessageServiceImpl.class);
		CDI.register(RecordManager.class, RecordManagerImpl.class);
		CDI.register(ServerCache.class, ServerCacheImpl.class);
		CDI.register(MessageCodec.class, MessageCodec.class);
	}

	/**
	 * Should be called in {@link IcpmApplication#load()}.
	 * <p>
	 * Performs initial load-time tasks.
	 * </p>
	 *
	 * @param application
	 *            Instance of {@code IcpmApplication} to be loaded
	 *
	 * @throws EsecRuntimeException
	 *             If the application could not load
	 */
	public static void load(IcpmApplication application) {
		getInstance().doLoad(application);
	}

	private void doLoad(IcpmApplication application) {
		// Storage is upgraded first, so the later steps, which read configuration and records,
		// work on the upgraded store.
		checkStorageUpgrade();
		checkLibraryUpdate();

		loadMccCertificate();
		loadTemplateZero();
		loadEccOptimizationTable();
	}

	private void loadEccOptimizationTable() {}

	/**
	 * Record MCC certificate if it doesn't exist.
	 */
	private void loadMccCertificate() {
		try {
			// Seeds only when no ServerRecord exists at all; any stored server record leaves the
			// table untouched.
			if (recordManager.count(ServerRecord.class) == 0) {

				// recording MCC certificate
				byte[] encodedCert = Base64.decode(IcpmConstants.MCC_CERTIFICATE);
				// The Base64 constant from IcpmConstants is decoded and parsed, and the
				// certificate's fields fill the new record.
				IcpmCertificate mccCertificate = IcpmCertificate.decode(encodedCert);

				if (Log.isTraceEnabled()) {
					Log.trace(this, "The hardcoded certificate to MCC is \n" + mccCertificate);
				}

				ServerRecord mccRecord = new ServerRecord();
				mccRecord.setServerId(mccCertificate.getSubjectId());
				mccRecord.setName(mccCertificate.getCommonName());
				mccRecord.setHttpUri(parseToHttps(mccCertificate.getHttpUri()));
				mccRecord.setSmsUri(mccCertificate.getSmsUri());
				mccRecord.setCertificateId(mccCertificate.getSerial());
				// The full encoded certificate bytes are stored alongside the fields extracted
				// from them.
				mccRecord.setCertificate(encodedCert);
				mccRecord.setActive(true);

				recordManager.save(mccRecord);
			}
		} catch (RecordWriteException ex) {
			throw new EsecRuntimeException("IO Error while trying to load MCC certificate", ex);
		}
	}

	// method created to switch http to https
	private String parseToHttps(String httpUri) {
		return httpUri.startsWith("http://") ? "https://" + httpUri.substring("http://".length()) : httpUri;
	}

	/**
	 * Record document template 0 if it doesn't exist.
	 */
	private void loadTemplateZero() {
		try {
			DocumentHelper.load(recordManager);
		} catch (RecordException ex) {
			// Any RecordException from DocumentHelper.load aborts loading as an
			// EsecRuntimeException.
			throw new EsecRuntimeException("IO Error while trying to load template zero", ex);
		}
	}

	/**
	 * If needed, sends a message to MCC updating library version
	 */
	private void checkLibraryUpdate() {
		try {
			// Missing or non-numeric USER_ID or LIBRARY_VERSION values throw
			// NumberFormatException, which the catch below wraps.
			String userIdStr = configService.get(ConfigOption.USER_ID);
			long userId = Long.parseLong(userIdStr);
			int serverVersion = Integer.parseInt(configService.get(ConfigOption.LIBRARY_VERSION));
			// Example: stored version "7", LIBRARY_VERSION 8 and userId 42 store "8" and send one
			// empty request; a userId of 0 or less sends nothing.
			if (serverVersion != IcpmConstants.LIBRARY_VERSION && userId > 0) {

				// The new version is saved before the message is built and sent, so if sending
				// throws, the next load sees the versions equal and does not retry.
				configService.set(ConfigOption.LIBRARY_VERSION, String.valueOf(IcpmConstants.LIBRARY_VERSION));

				MobileHeader header = new MobileHeader(IcpmConstants.LIBRARY_VERSION, 0, -1, -1L, userId, null);
				IcpmMessage msg = new IcpmMessage(header, new EmptyRequestBody());

				communicator.sendQuietly(msg, 0);

				Log.debug(this, "Sended EMPTY MESSAGE to server with new version.");
			}
		} catch (Exception ex) {
			throw new EsecRuntimeException("Could not send the new version to MCC", ex);
		}
	}

	/**
	 * If needed, updates persistence to local latest version.
	 */
	private void checkStorageUpgrade() {
		int currentVersion = 0;
		// Without a ConfigRecord store the current version counts as 0, so the upgrade runs from
		// 0.
		if (storeFactory.hasStore(ConfigRecord.class)) {
			currentVersion = Integer.parseInt(configService.get(ConfigOption.STORAGE_VERSION));
		}
		int newVersion = IcpmConstants.STORAGE_VERSION;

		Log.info(this, "Checking storage upgrade from version = " + currentVersion + " to version = " + newVersion);
		// Example: stored 12 and STORAGE_VERSION 14 call upgrade(12, 14) and then record "14"; an
		// equal or higher stored version skips the upgrade.
		if (newVersion > currentVersion) {
			Log.info(this, "Starting Storage Upgrade procedure...");
			storeFactory.upgrade(currentVersion, newVersion);
			// Written only after upgrade returns; if upgrade throws, the old version stays and the
			// next load retries.
			configService.set(ConfigOption.STORAGE_VERSION, String.valueOf(newVersion));
			Log.info(this, "Done.");
		}
	}

	/**
	 * Starts the menu flow.
	 * <p>
	 * The given listener is notified once, when the first view context starts.
	 * </p>
	 */
	public static void initViews(ResultListener viewListener) {
		getInstance().doInitViews(viewListener);
	}

	private void doInitViews(ResultListener viewListener) {
		this.viewListener = viewListener;
		// Registered before the flow starts, so a VIEW context opened during startFlow is already
		// observed.
		CDI.addContextChangeListener(nextPushViewListener);
		flowManager.startFlow(MenuFlow.class, null);
	}

	/**
	 * Stops polling for messages.
	 */
	public static void stopPolling() {
		getInstance().doStopPolling();
	}

	private void doStopPolling() {
		communicator.stopPolling();
	}

	public static void startPolling() {
		getInstance().doStartPolling();
	}

	private void doStartPolling() {
		// Reuses firstPollListener; once serviceListener has been cleared, a poll with nothing new
		// only triggers processNext.
		communicator.startPolling(messageService, firstPollListener);
	}

	/**
	 * Should be called when the process should start, as after {@link IcpmApplication#load()}.
	 * <p>
	 * Starts all services, such as the polling for certificate-less messages and the polling for unprocessed messages.
	 *
	 * </p>
	 */
	public static void initServices(ResultListener serviceListener, String messageSms) {
		getInstance().doInitServices(serviceListener, messageSms);
	}

	private void doInitServices(ResultListener serviceListener, String messageSms) {
		this.serviceListener = serviceListener;
		// The message service is initialised with the flow manager before any message is
		// processed.
		messageService.init(flowManager);
		// With a push message, the listener hears TRUE before the Base64 text is decoded and
		// processed, one more queued message is processed if more than one is queued, and polling
		// starts last.
		if (messageSms != null) {
			if (Log.isTraceEnabled()) {
				Log.trace(this, "message via push is:\n " + messageSms);
			}
			if (serviceListener != null) {
				serviceListener.onFinished(Boolean.TRUE);
			}
			messageService.processMessage(Base64.decode(messageSms), true);
			if (messageService.getQueueSize() > 1) {
				messageService.processNext(false);
			}

			communicator.startPolling(messageService, firstPollListener);
		} else {
			// Without a push message, the listener hears FALSE, polling starts, and then one
			// queued message is processed.
			if (serviceListener != null) {
				serviceListener.onFinished(Boolean.FALSE);
			}
			communicator.startPolling(messageService, firstPollListener);
			messageService.processNext(false);
		}
	}

}
