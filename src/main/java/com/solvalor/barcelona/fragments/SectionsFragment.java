/*
 * Lists the app's sections, indented and colored by nesting depth, and hands a tapped one to the
 * hosting activity. onCreateView attaches a RecyclerView whose adapter reads two parallel lists,
 * sections and levels. Both lists start empty, so nothing shows until loadSections finishes. That
 * load fetches the app config if needed and then reads the sections from the database. On the main
 * thread it computes each level, replaces both lists, and refreshes the adapter if the view still
 * exists. A tap builds a SectionPresentationSource from the section and its level and passes it to
 * the activity, which must implement PresentationSourcePresenter.
 */
package com.solvalor.barcelona.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.dynamic.PresentationSourcePresenter;
import com.solvalor.barcelona.activities.dynamic.SectionPresentationSource;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.persistence.DatabaseListFetchResult;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections tab: every section of the app config, each followed by its subsections. A tap
 * asks the activity to present the section.
 */
public class SectionsFragment extends BarcelonaFragment {

    public static final String TAG = "SectionsFragment";

    // A subsection of a subsection and deeper all look like the third level.
    private static final int DEEPEST_LEVEL = 2;

    private RecyclerView recyclerView;
    /**
     * Index i of sections and index i of levels describe the same row; onSuccess replaces both
     * lists together, so their sizes match.
     */
    private List<Section> sections = ImmutableList.of();
    // The nesting level of each section: 0 for a top-level one.
    private List<Integer> levels = ImmutableList.of();

    public SectionsFragment() { /* required empty constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sections, container, false);
        recyclerView = view.findViewById(R.id.fragment_sections_recycler_view);
        recyclerView.setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new SectionsAdapter());
        // Runs on every view creation, so returning to the tab reloads the list.
        loadSections();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a load that finishes after the view is gone still updates the lists but skips
        // the adapter refresh.
        recyclerView = null;
    }

    /**
     * The sections are stored with the app config, so the config is fetched first if it is
     * missing.
     */
    private void loadSections() {
        // Starting from an already-completed future lets the config fetch run as an AsyncFunction,
        // so its failure flows down the same chain.
        final ListenableFuture<Void> appConfigFuture = Futures.transformAsync(
                Futures.<Void>immediateFuture(null), APIManager.<Void>fetchAppConfigIfNecessaryOrForcedFunction(false));
        final ListenableFuture<DatabaseListFetchResult<Section>> sectionsFuture = Futures.transformAsync(
                appConfigFuture,
                new AsyncFunction<Void, DatabaseListFetchResult<Section>>() {
                    @Override
                    public ListenableFuture<DatabaseListFetchResult<Section>> apply(Void input) {
                        // Runs only after the config step succeeds; if that step fails, the
                        // database read is skipped and onFailure gets the config error.
                        return DatabaseManager.fetchCheckedList(DatabaseManager.sharedInstance().getReadConnection(), "sections", Section.class, true);
                    }
                });

        // Callbacks run on the main thread, the same thread the adapter reads the lists on, so the
        // adapter cannot see the two assignments below half done.
        Futures.addCallback(sectionsFuture, new FutureCallback<DatabaseListFetchResult<Section>>() {
            @Override
            public void onSuccess(DatabaseListFetchResult<Section> result) {
                sections = result.getContents();
                // Subsections follow their parent, so a parent's level is known before its children's.
                final Map<String, Integer> levelsByTitle = new HashMap<>();
                final ImmutableList.Builder<Integer> sectionLevels = ImmutableList.builder();
                for (Section section : sections) {
                    final int level = levelOf(section, levelsByTitle);
                    // Titles are the keys, so when two sections share a title the later one wins
                    // and the children after it take its level.
                    levelsByTitle.put(section.getTitle(), level);
                    sectionLevels.add(level);
                }
                levels = sectionLevels.build();
                // Without this refresh the list keeps showing the previous rows.
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Only logged; the lists keep their previous contents, which are empty on a first
                // load.
                Log.exception(t, "Failed to load the sections");
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * A top-level section gets 0, and any other gets its parent's level plus one, capped at
     * DEEPEST_LEVEL. A parent title that has not appeared earlier counts as level 0, giving 1. For
     * example, a parent at 0 gives 1, a parent at 1 gives 2, and a parent at 2 gives min(3, 2) =
     * 2.
     */
    private static int levelOf(final Section section, final Map<String, Integer> levelsByTitle) {
        if (!section.getParentSectionTitle().isPresent()) {
            return 0;
        }
        final Integer parentLevel = levelsByTitle.get(section.getParentSectionTitle().get());
        return Math.min(parentLevel == null ? 1 : parentLevel + 1, DEEPEST_LEVEL);
    }

    private void sectionWasTapped(final Section section, final int level) {
        // The ad parameters come from the section's own ad path and title.
        final AdPathParams adPathParams = new AdPathParams(section.getAdPath(), Optional.of(section.getTitle()), AdPathParams.Type.TOP_LEVEL_SECTION);
        // The parent navigation context comes from the activity's launch intent and is absent when
        // the intent carries none.
        final Optional<NavigationContext> parentNavigationContext = Optional.fromNullable((NavigationContext) getActivity().getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT));
        ((PresentationSourcePresenter) getActivity()).present(new SectionPresentationSource(
                section.getKey(), section.getTitle(), section.getParentSectionTitle(), adPathParams, level, parentNavigationContext));
    }

    private class SectionsAdapter extends RecyclerView.Adapter<SectionViewHolder> {
        @NonNull
        @Override
        public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_section, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
            // Both lists share positions, so a row's level always belongs to its section.
            holder.bind(sections.get(position), levels.get(position));
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTextView;
        private final ImageView arrowImageView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.cell_section_title_text_view);
            arrowImageView = itemView.findViewById(R.id.cell_section_arrow_image_view);
            // The arrow tint does not depend on the section, so it is set once per holder instead
            // of on each bind.
            ImageViewCompat.setImageTintList(arrowImageView, ColorStateList.valueOf(ColorRef.SECTION_LIST_ARROW_TINT.get()));
        }

        void bind(final Section section, final int level) {
            final String title = section.getTitle();
            // toUpperCase() without a locale uses the device's default locale.
            titleTextView.setText(BoolRef.SECTION_LIST_ALL_UPPERCASE.get() ? title.toUpperCase() : title);

            // Levels 0 and 1 have their own colors; level 2, the deepest levelOf returns, uses the
            // sub-subsection colors.
            final ColorRef background = level == 0 ? ColorRef.SECTION_LIST_CELL_BACKGROUND
                    : level == 1 ? ColorRef.SECTION_LIST_SUBSECTION_CELL_BACKGROUND : ColorRef.SECTION_LIST_SUB_SUBSECTION_CELL_BACKGROUND;
            final ColorRef name = level == 0 ? ColorRef.SECTION_LIST_NAME
                    : level == 1 ? ColorRef.SECTION_LIST_SUBSECTION_NAME : ColorRef.SECTION_LIST_SUB_SUBSECTION_NAME;
            itemView.setBackground(Util.getStateListDrawableForBackground(ColorRef.SECTION_LIST_SELECTED_CELL_BACKGROUND.get(), background.get()));
            // The start padding below is 16dp times (level + 1): 16dp at level 0, 32dp at level 1
            // and 48dp at the deepest level. The other sides keep their values.
            titleTextView.setTextColor(name.get());
            // Each level is indented one step further than its parent.
            itemView.setPaddingRelative(Util.pixelsFromDp(16 * (level + 1)), itemView.getPaddingTop(), itemView.getPaddingEnd(), itemView.getPaddingBottom());

            // Set on every bind, so a recycled holder opens the section it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sectionWasTapped(section, level);
                }
            });
        }
    }

    // ToolbarConfiguration ////////////////////////////////////////////////////////////////////

    @Override
    public String getBarcelonaFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowMasthead() {
        return false;
    }

    @Override
    public Optional<String> getToolbarTitle() {
        // A fixed title from the string resources.
        return Optional.of(BarcelonaApplication.getApplication().getString(R.string.sections_header));
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        // Follows the same flag as the cell titles, so the header matches the list.
        return BoolRef.SECTION_LIST_ALL_UPPERCASE.get();
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.absent();
    }

    @Override
    public Optional<Float> getFontSizeForTitle() {
        return Optional.absent();
    }
}
