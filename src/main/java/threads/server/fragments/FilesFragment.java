/*
 * Drives the file list screen. It inflates the layout, wires the two add-file buttons, shows a
 * navigation rail only on windows at least 600 dp wide, and fills a RecyclerView whose adapter
 * shares a selection tracker assembled by hand. Data arrives from the activity-scoped
 * FilesViewModel through three LiveData streams, all observed with the view lifecycle owner:
 * fileAction, updateFileContent, and state mapped through ViewModelObserver. The selection is
 * saved as a long array in onSaveInstanceState. onViewCreated restores it only after it has built
 * the tracker, so that order must hold.
 */
package threads.server.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.SwitchMapObserver;
import androidx.recyclerview.selection.BandSelectionHelper;
import androidx.recyclerview.selection.DefaultBandHost;
import androidx.recyclerview.selection.DefaultListener;
import androidx.recyclerview.selection.DefaultSelectionTracker;
import androidx.recyclerview.selection.EventBackstop;
import androidx.recyclerview.selection.EventBridge;
import androidx.recyclerview.selection.GestureRouter;
import androidx.recyclerview.selection.GestureSelectionHelper;
import androidx.recyclerview.selection.HapticPerformer;
import androidx.recyclerview.selection.ItemTouchRouter;
import androidx.recyclerview.selection.MouseInputHandler;
import androidx.recyclerview.selection.PointerDragEventInterceptor;
import androidx.recyclerview.selection.ResetManager;
import androidx.recyclerview.selection.SelectAnythingPredicate;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.selection.ToolHandlerRegistry;
import androidx.recyclerview.selection.TouchInputHandler;
import androidx.recyclerview.selection.ViewAutoScroller;
import androidx.recyclerview.selection.ViewPostRunner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.android.material.textfield.TextInputLayout;

import adapters.FileAdapter;

import callbacks.ClickCallback;
import callbacks.FragmentCallback;
import callbacks.LiveDataObserver;

import dialog.MaterialAlertDialogBuilder;

import dialogs.CopyClickListener;
import dialogs.DialogClickListener;

import events.EventLogger;
import events.LogEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import models.FilesViewModel;
import models.ViewModelObserver;

import support.DialogParams;

import app.files.FileStore;

import threads.server.R;

public class FilesFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public FilesViewModel filesViewModel;
    public final ArrayDeque parents = new ArrayDeque<>();
    /**
     * Both launchers are registered as field initializers, so registration happens during
     * construction, before the fragment starts. The integer passed to FragmentCallback tells the
     * two result handlers apart.
     */
    public final ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FragmentCallback(this, 0));
    /**
     * This is the launcher openFilePicker() starts; its results go to the FragmentCallback built
     * with 1.
     */
    public final ActivityResultLauncher openDocumentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FragmentCallback(this, 1));
    public FileAdapter fileAdapter;
    public RecyclerView recyclerView;
    public TextInputLayout directoryMenu;
    public ActionMode actionMode;
    /**
     * Null until onViewCreated finishes wiring it, which is why onSaveInstanceState checks it for
     * null.
     */
    public DefaultSelectionTracker tracker;
    public NavigationRailView navigationRail;

    public ExtendedFloatingActionButton extendedFloatingActionButton;

    public FloatingActionButton floatingActionButton;

    /**
     * Recomputed by updateTabletMode() in onViewCreated and on every configuration change.
     */
    public boolean isTablet = false;
    public long timestamp = 0L;


    @Override
    public final void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The tracker can still be null when state is saved before onViewCreated has run, and then
        // nothing is written.
        DefaultSelectionTracker selectionTracker = tracker;
        if (selectionTracker != null) {
            Selection selection = selectionTracker.mSelection;
            // An empty selection writes no bundle, so a later restore simply finds nothing under
            // the key.
            if (!selection.isEmpty()) {
                // The key ends in the tracker's selection id, and onViewCreated reads the same
                // key. The id must therefore match across recreation, or the saved selection is
                // not found.
                String key = "androidx.recyclerview.selection:" + selectionTracker.mSelectionId;
                Bundle state = new Bundle();
                // The canonical name of the storage key type is saved so that restore can drop
                // entries written for a different key type.
                state.putString("androidx.recyclerview.selection.type", selectionTracker.mStorage.mType.getCanonicalName());
                long[] entries = new long[selection.size()];
                Iterator iterator = selection.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    // Each key is unboxed as a Long, so any other key type would throw
                    // ClassCastException here. For example, the selection {7, 12} is saved as [7,
                    // 12] in iteration order.
                    entries[index] = (Long) iterator.next();
                    index++;
                }
                state.putLongArray("androidx.recyclerview.selection.entries", entries);
                outState.putBundle(key, state);
            }
        }
    }

    /**
     * Ends any open action mode when the fragment is resumed. Any failure is ignored, so this
     * teardown step never throws.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            if (isResumed()) {
                if (actionMode != null) {
                    actionMode.finish();
                    // Cleared so that a later view does not try to finish a mode that has already
                    // ended.
                    actionMode = null;
                }
            }
        } catch (Throwable e) {
            // ignore exception
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // Must run before the rail's visibility is chosen below, since that choice reads isTablet.
        updateTabletMode();

        extendedFloatingActionButton = view.findViewById(R.id.extended_floating_action_add_files);
        extendedFloatingActionButton.setOnClickListener(new ClickCallback(this, 0));

        floatingActionButton = view.findViewById(R.id.floating_action_add_files);
        floatingActionButton.setOnClickListener(new ClickCallback(this, 1));
        navigationRail = view.findViewById(R.id.navigation_rail);
        if (isTablet) {
            navigationRail.setVisibility(View.VISIBLE);
        } else {
            navigationRail.setVisibility(View.GONE);
        }
        // The integer given to FragmentCallback selects its behavior: 0 and 1 for the launchers, 2
        // for rail item selection, and 3 for adapter callbacks.
        navigationRail.setOnItemSelectedListener(new FragmentCallback(this, 2));


        directoryMenu = view.findViewById(R.id.dropdown_directory_menu);

        FragmentActivity activity = requireActivity();
        // Scoped to the activity, so the same view model outlives this view and any recreation of
        // it.
        filesViewModel = new ViewModelProvider(activity).get(FilesViewModel.class);

        LiveData fileAction = filesViewModel.fileAction;
        // the view lifecycle owner only exists while the view does
        LifecycleOwner fileActionOwner = getViewLifecycleOwner();
        if (fileActionOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // fileAction holds a Boolean; onConfigurationChanged reads the same value to choose the
        // button state again.
        fileAction.observe(fileActionOwner, new LiveDataObserver(0, this));

        LiveData updateFileContent = filesViewModel.updateFileContent;
        LifecycleOwner updateFileContentOwner = getViewLifecycleOwner();
        if (updateFileContentOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        updateFileContent.observe(updateFileContentOwner, new LiveDataObserver(1, this));

        recyclerView = view.findViewById(R.id.recycler_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        fileAdapter = new FileAdapter(requireContext(), new FragmentCallback(this, 3));


        recyclerView.setAdapter(fileAdapter);
        // The listener built with 3 gets scroll events together with a reference to this fragment.
        recyclerView.addOnScrollListener(new ScrollListenerByKind(3, this));

        // selection tracker set up step by step from its builder
        SelectionTracker.Builder builder = new SelectionTracker.Builder(recyclerView, new FileKeyProvider(fileAdapter),
                new RecyclerViewHelperByKind(recyclerView, 2), new StorageStrategy(24));
        SelectAnythingPredicate selectionPredicate = builder.mSelectionPredicate;
        FileKeyProvider keyProvider = builder.mKeyProvider;
        // The tracker takes its selection id, key provider, predicate and storage from the
        // builder, which ties the restore key and the saved type name to these builder values.
        DefaultSelectionTracker selectionTracker = new DefaultSelectionTracker(builder.mSelectionId, keyProvider, selectionPredicate, builder.mStorage);
        RecyclerView builderRecyclerView = builder.mRecyclerView;
        ViewPostRunner poster = new ViewPostRunner(builderRecyclerView, 2);
        RecyclerView.Adapter adapter = builder.mAdapter;
        new EventBridge.TrackerToAdapter(keyProvider, poster, selectionTracker, adapter);
        adapter.registerAdapterDataObserver(selectionTracker.mAdapterObserver);
        ViewAutoScroller scroller = new ViewAutoScroller(new RecyclerViewHelperByKind(builderRecyclerView, 1));
        GestureRouter gestureListener = new GestureRouter();
        GestureDetector gestureDetector = new GestureDetector(builder.mContext, gestureListener);
        GestureSelectionHelper gestureHelper = new GestureSelectionHelper(selectionTracker, selectionPredicate,
                new RecyclerViewHelperByKind(builderRecyclerView, 0), scroller, builder.mMonitor);
        ItemTouchRouter touchRouter = new ItemTouchRouter();
        ItemTouchRouter detectorListener = new ItemTouchRouter(gestureDetector);
        ItemTouchRouter fallbackRouter = new ItemTouchRouter();
        EventBackstop backstop = new EventBackstop();
        ItemTouchRouter backstopListener = new ItemTouchRouter(backstop);
        fallbackRouter.set(MotionEvent.TOOL_TYPE_FINGER, backstopListener);
        // The three item-touch listeners are added in this order. RecyclerView offers events to
        // them in that order, so the per-tool router sees a touch before the gesture detector and
        // the finger backstop do.
        builderRecyclerView.addOnItemTouchListener(touchRouter);
        builderRecyclerView.addOnItemTouchListener(detectorListener);
        builderRecyclerView.addOnItemTouchListener(fallbackRouter);
        ResetManager resetManager = new ResetManager();
        SelectionObserverByKind resetObserver = resetManager.mSelectionObserver;
        // Throws IllegalArgumentException when the reset manager exposes no selection observer,
        // rather than adding null to the observer list.
        Preconditions.checkArgument(resetObserver != null);
        ArrayList observers = selectionTracker.mObservers;
        observers.add(resetObserver);
        // Events whose tool type is unknown go to the reset manager's input listener, which lets
        // them trigger a reset.
        touchRouter.set(MotionEvent.TOOL_TYPE_UNKNOWN, resetManager.mInputListener);
        // Every component that keeps in-progress gesture or selection state is registered here, so
        // one reset clears all of them together; a component left out would keep stale state after
        // a reset.
        resetManager.addResetHandler(selectionTracker);
        resetManager.addResetHandler(builder.mMonitor.mResettable);
        resetManager.addResetHandler(gestureHelper);
        resetManager.addResetHandler(detectorListener);
        resetManager.addResetHandler(touchRouter);
        resetManager.addResetHandler(fallbackRouter);
        resetManager.addResetHandler(backstop);
        resetManager.addResetHandler(backstopListener);
        // fall back to default listeners where none were given
        DefaultListener dragListener = builder.mOnDragInitiatedListener;
        builder.mOnDragInitiatedListener = dragListener == null ? new DefaultListener() : dragListener;
        DefaultListener activatedListener = builder.mOnItemActivatedListener;
        builder.mOnItemActivatedListener = activatedListener == null ? new DefaultListener() : activatedListener;
        DefaultListener contextClickListener = builder.mOnContextClickListener;
        builder.mOnContextClickListener = contextClickListener == null ? new DefaultListener() : contextClickListener;
        // Passed to the touch handler as the gesture-start action, bound to gestureHelper; the one
        // at onBackstop is bound to the backstop instead.
        androidx.activity.RunnableByMode onGestureStart = new androidx.activity.RunnableByMode(7, gestureHelper);
        SelectAnythingPredicate focusDelegate = builder.mFocusDelegate;
        HapticPerformer hapticPerformer = new HapticPerformer(10, builder);
        androidx.activity.RunnableByMode onBackstop = new androidx.activity.RunnableByMode(8, backstop);
        TouchInputHandler touchHandler = new TouchInputHandler(selectionTracker, builder.mKeyProvider, builder.mDetailsLookup, selectionPredicate,
                onGestureStart, builder.mOnDragInitiatedListener, builder.mOnItemActivatedListener, focusDelegate,
                hapticPerformer, onBackstop);
        ToolHandlerRegistry toolHandlers = gestureListener.mDelegates;
        // Tool types in builder.mGestureToolTypes get the touch handler and the gesture helper. Tool
        // types in builder.mPointerToolTypes get the mouse handler.
        for (int toolType : builder.mGestureToolTypes) {
            toolHandlers.set(toolType, touchHandler);
            // Gesture tool types are also routed to gestureHelper on the first router, so drag
            // selection receives item touch events before the detector does.
            touchRouter.set(toolType, gestureHelper);
        }
        MouseInputHandler mouseHandler = new MouseInputHandler(selectionTracker, builder.mKeyProvider, builder.mDetailsLookup, builder.mOnContextClickListener, builder.mOnItemActivatedListener, focusDelegate);
        for (int toolType : builder.mPointerToolTypes) {
            toolHandlers.set(toolType, mouseHandler);
        }
        BandSelectionHelper bandHelper;
        // The band helper exists only when keyProvider.mScope is 0 (mapped). Otherwise null is
        // handed to the handler registered for the mouse.
        if (keyProvider.mScope == 0) {
            FileKeyProvider bandKeyProvider = builder.mKeyProvider;
            DefaultBandHost bandHost = new DefaultBandHost(builderRecyclerView, builder.mBandOverlayId, bandKeyProvider, selectionPredicate);
            bandHelper = new BandSelectionHelper(bandHost, scroller, bandKeyProvider, selectionTracker,
                    builder.mBandPredicate, focusDelegate, builder.mMonitor);
            resetManager.addResetHandler(bandHelper);
        } else {
            bandHelper = null;
        }
        // Mouse events on the first router go to the drag interceptor, which receives bandHelper
        // even when bandHelper is null.
        touchRouter.set(MotionEvent.TOOL_TYPE_MOUSE, new PointerDragEventInterceptor(builder.mDetailsLookup, builder.mOnDragInitiatedListener, bandHelper));
        // The field is assigned only after all wiring is done, so other methods see either null or
        // a complete tracker.
        tracker = selectionTracker;
        // Added after the reset observer. Because restore walks the observers from the end, this
        // fragment's observer gets onSelectionRestored() first; with the list [reset, this], index
        // 1 is notified before index 0.
        observers.add(new SelectionObserverByKind(1, this));

        fileAdapter.selectionTracker = tracker;

        // view model state mapped through ViewModelObserver
        FilesViewModel viewModel = filesViewModel;
        // Together with the mediator this acts as a switch map over state. Each new state value is
        // handed to the mapper, and the mediator then follows whatever LiveData the mapper
        // returns.
        ViewModelObserver mapper = new ViewModelObserver(viewModel);
        MediatorLiveData mapped = new MediatorLiveData();
        mapped.addSource(viewModel.state, new SwitchMapObserver(mapper, mapped));
        LifecycleOwner stateOwner = getViewLifecycleOwner();
        if (stateOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Mapped values reach the observer built with 2, tied to the view lifecycle so observation
        // stops when the view is destroyed.
        mapped.observe(stateOwner, new LiveDataObserver(2, this));


        if (savedInstanceState != null) {
            // Uses the same key format as onSaveInstanceState. The bundle is missing when the
            // selection was empty at save time.
            BaseBundle state = savedInstanceState.getBundle("androidx.recyclerview.selection:" + tracker.mSelectionId);
            if (state != null) {
                Selection restored = null;
                String type = state.getString("androidx.recyclerview.selection.type", null);
                // A missing or different type name leaves restored null, so a selection saved for
                // another key type is discarded.
                if (type != null && type.equals(tracker.mStorage.mType.getCanonicalName())) {
                    long[] entries = state.getLongArray("androidx.recyclerview.selection.entries");
                    if (entries != null) {
                        restored = new Selection();
                        for (long entry : entries) {
                            // Entries are boxed back into Long keys, which matches how
                            // onSaveInstanceState unboxed them.
                            restored.mSelection.add(entry);
                        }
                    }
                }
                if (restored != null && !restored.isEmpty()) {
                    for (Object key : restored.mSelection) {
                        // Only keys that were newly added trigger notifyItemStateChanged(key, true). Keys already in
                        // the selection are skipped.
                        if (tracker.mSelection.mSelection.add(key)) {
                            tracker.notifyItemStateChanged(key, true);
                        }
                    }
                    ArrayList trackerObservers = tracker.mObservers;
                    // With two observers, size starts at 2, and the loop visits indexes 1 and then
                    // 0 before stopping at -1.
                    int size = trackerObservers.size();
                    // Each observer's onSelectionRestored() is called once, iterating from the end of the list.
                    while (--size >= 0) {
                        ((SelectionTracker.SelectionObserver) trackerObservers.get(size)).onSelectionRestored();
                    }
                }
            }
        }
    }

    /**
     * On tablets the argument is ignored. On phones only the extended button changes:
     * performMotion(0) when true, performMotion(1) when false.
     */
    public final void updateFabVisibility(boolean showExtended) {
        if (isTablet) {
            // On tablets the extended button always gets performMotion(1), the same call phones
            // get for false, and the plain button is shown; on phones the plain button is left
            // untouched.
            extendedFloatingActionButton.performMotion(1);
            floatingActionButton.show(true);
        } else {
            if (showExtended) {
                extendedFloatingActionButton.performMotion(0);
            } else {
                extendedFloatingActionButton.performMotion(1);
            }
        }
    }

    /**
     * Shows the host's multiaddrs in a dialog with an OK button and a Copy button, both acting on
     * the same text.
     */
    public final void showMultiaddrs() {

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(requireContext());
        alertDialog.setTitleRes(R.string.multiaddrs);

        // Stays empty when the host reports no addresses, and the dialog then shows an empty
        // message.
        String content = "";

        for (Object address : FileStore.getInstance(requireContext()).host.getMultiaddrs()) {
            // Each address is wrapped in newlines, so addresses a and b give "\na\n\nb\n", with a
            // blank line between entries.
            content = content.concat("\n").concat(address.toString()).concat("\n");
        }

        // message and buttons are set directly on the dialog parameters
        DialogParams params = alertDialog.params;
        params.message = content;
        String okText = getString(android.R.string.ok);
        DialogClickListener okListener = new DialogClickListener(2);
        params.positiveButtonText = okText;
        params.positiveButtonListener = okListener;
        String copyText = getString(android.R.string.copy);
        // The copy listener receives exactly the text shown as the message.
        CopyClickListener copyListener = new CopyClickListener(1, this, content);
        params.neutralButtonText = copyText;
        params.neutralButtonListener = copyListener;
        alertDialog.create().show();

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            // Rotation or resizing can cross the 600 dp threshold, so tablet mode is recomputed
            // before the rail's visibility is set.
            updateTabletMode();
            if (isTablet) {
                navigationRail.setVisibility(View.VISIBLE);
            } else {
                navigationRail.setVisibility(View.GONE);
            }

            // current value, or null while the live data is still unset
            Boolean showExtended = (Boolean) filesViewModel.fileAction.getValue();
            // Throws NullPointerException while fileAction has no value; the catch below then
            // leaves the buttons as they are.
            Objects.requireNonNull(showExtended);
            updateFabVisibility(showExtended);

        } catch (Throwable throwable) {
            // ignore exception
        }
    }

    /**
     * Sets isTablet from the current window width in density-independent pixels.
     */
    public final void updateTabletMode() {

        WindowManager windowManager = requireActivity().getWindowManager();
        // getCurrentWindowMetrics() exists only from API level 30, and it measures this window
        // rather than the whole display.
        Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();

        // Converts pixels to dp. For example, 1080 px at density 2.625 gives about 411 dp, a
        // phone; 1600 px at density 2.0 gives 800 dp, a tablet.
        float dpWidth = bounds.width() / getResources().getDisplayMetrics().density;

        // The threshold is inclusive, so a width of exactly 600 dp counts as a tablet.
        isTablet = (dpWidth >= 600f);

    }

    public final void openFilePicker() {

        try {
            // Asks for any MIME type and allows several files to be picked. It leaves out this
            // app's own documents provider and accepts only documents that can be opened as
            // streams.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            String[] mimeTypes = {"*/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(DocumentsContract.EXTRA_EXCLUDE_SELF, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Results go to the FragmentCallback registered with 1 for this launcher.
            openDocumentLauncher.launch(intent);
        } catch (Throwable e) {
            // launch throws when no activity can handle the intent. Any such failure is logged as
            // a WARNING event instead of crashing the fragment.
            EventLogger event = EventLogger.getInstance(requireContext());
            event.log(new LogEvent("WARNING",
                    getString(R.string.no_activity_found_to_handle_uri)));
        }
    }
}
