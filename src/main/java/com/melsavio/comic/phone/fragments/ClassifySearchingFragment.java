/*
 * Drives a search screen built from three parts: a toolbar text field whose typing feeds a hint
 * list, hot-word tags loaded from the network, and a short search history kept in preferences.
 * Non-empty typing cancels any pending hint request and sends a new one. Empty text, or focus on
 * an empty field, shows the history instead, with a clear-history footer. Each committing path
 * (keyboard action, search button, hint row without comic id, hot tag) calls addHistory before
 * startSearch, which opens the result fragment and persists the history. Keyboard visibility
 * follows the lifecycle and KeyboardEvent posts.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.ClassifySearchHintRecyclerViewAdapter;
import com.melsavio.comic.phone.adapters.TagAdapter;
import com.melsavio.comic.phone.models.KeyboardEvent;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.flowtags.FlowTagLayout;
import com.melsavio.commonui.flowtags.OnTagClickListener;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.entitys.ClassifyHotSearchItem;
import com.melsavio.loader.entitys.ClassifySearchHintItem;
import com.melsavio.loader.entitys.GetTagBase;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifySearchingFragment extends BaseFragment {
    private Toolbar toolbar;
    private RecyclerView hintRecycler;
    private ClassifySearchHintRecyclerViewAdapter hintAdapter;
    private EditText searchEditText;
    private ImageView clearButton;
    private ImageView searchButton;

    private FlowTagLayout hotTagLayout;
    private SearchingTagAdapter<ClassifyHotSearchItem> hotTagAdapter;
    private RelativeLayout hotSearchLayout;

    /**
     * Backing list shared by the typed hints and the history rows. It is cleared and refilled in
     * place and then handed to hintAdapter, so the two modes never coexist in the list.
     */
    private List<ClassifySearchHintItem> hintItems = new ArrayList<>();
    /**
     * Most recent keyword first, kept at five entries or fewer by addHistory, and mirrored to
     * preferences under historySearchKey.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    public static String historySearchKey = "historySearch";
    public static String recommendSearchKey = "recommendSearch";

    /**
     * Trimmed text of the last query sent for hints. onTextChanged skips the request when the
     * trimmed text matches it, so typing a trailing space after "ab" does not refetch. It is reset
     * to empty whenever the field empties.
     */
    private String lastQuery = "";
    /**
     * Optional hint from the arguments. When it is set it replaces the field's hint, and it is
     * searched directly if the field is left empty.
     */
    private String hintText = "";

    /**
     * Combines the class name with this instance's hash code. Hint requests use it with a "hint"
     * suffix and hot words use it bare, so each group can be cancelled separately.
     */
    private String requestTag = getClass().getSimpleName() + hashCode();

    public ClassifySearchingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for KeyboardEvent (from the result page) until onDestroy.
        EventBus.getDefault().register(this);
        // Arguments are optional; without them from and hintText keep their defaults and the
        // layout's own hint stays.
        if (getArguments() != null) {
            from = getArguments().getString("from");
            hintText = getArguments().getString(recommendSearchKey);
        }
    }

    private void focusAndShowKeyboard() {
        searchEditText.requestFocus();
        showKeyboard(getActivity(),searchEditText);
    }

    private void toggleKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initViews(View view) {
        // History is loaded before the toolbar and hint list are built, because focusing the empty
        // field can show it straight away.
        loadHistory();
        initToolbar(view);
        initHintList(view);
        initHotTags(view);
    }

    private void startSearch(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", keyword);
        bundle.putString("from", from);
        // The keyword and from travel to the result fragment in the bundle.
        addFragment(getActivity(), R.id.fragment_container_classify, ClassifySearchResultFragment.class.getName(), bundle, true);
        // Callers run addHistory before this method, so the persisted list already holds the new
        // keyword.
        saveHistory();
        hideKeyboard(getActivity(), searchEditText);
    }

    private void setHintItems(List<ClassifySearchHintItem> list) {
        hintItems.clear();
        if (list != null) {
            // Caps the hints at five: a list of eight keeps indices 0 to 4, and null leaves the
            // list empty.
            if (list.size() > 5) {
                hintItems.addAll(list.subList(0, 5));
            } else {
                hintItems.addAll(list);
            }
        }
    }

    private void loadHistory() {
        historyList.clear();
        ArrayList<String> list = SPHelper.getList(historySearchKey);
        if (!list.isEmpty()) {
            historyList.addAll(list);
        }
    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager && view != null) {
            // Exceptions from hiding are swallowed, so a missing window token does not crash
            // onPause or the event handler.
            try {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        searchEditText = (EditText) toolbar.findViewById(R.id.toolbar_edit_text);
        clearButton = (ImageView) toolbar.findViewById(R.id.toolbar_search_delete);
        searchButton = (ImageView) toolbar.findViewById(R.id.toolbar_search_search);
        // Only a non-empty recommended hint replaces the layout's default hint.
        if (!TextUtils.isEmpty(hintText)) {
            searchEditText.setHint(hintText);
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Searches when the trimmed text is non-empty or the hint differs from a fixed
                    // placeholder string. Typed text wins over the hint; otherwise the hint itself
                    // becomes the keyword. If neither holds, a toast is shown.
                    if ((searchEditText.getText() != null && !searchEditText.getText().toString().trim().equals("")) 
                            || (!searchEditText.getHint().toString().equals("请输入搜索内容"))) {
                        if (searchEditText.getText() != null && !searchEditText.getText().toString().trim().equals("")) {
                            addHistory(searchEditText.getText().toString().trim());
                            startSearch(searchEditText.getText().toString().trim());
                        } else {
                            if (!searchEditText.getHint().toString().equals("请输入想要的内容")) {
                                addHistory(searchEditText.getHint().toString().trim());
                                startSearch(searchEditText.getHint().toString().trim());
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), "请输入想要的内容", Toast.LENGTH_SHORT).show();
                    }

                }

                // Returning true consumes every editor action, not only the search action.
                return true;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // History appears on focus only when the field is empty, so typed-hint results
                // stay visible when a field with text regains focus.
                if (hasFocus && searchEditText.getText().toString().trim().equals("")) {
                    showHistoryHints();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    hideClearButton();
                    showHistoryHints();
                    lastQuery = "";
                } else {
                    showClearButton();
                    if (s.toString().trim().equals(lastQuery)) {
                        return;
                    }
                    // Cancelling the pending request and clearing the list and footer before the
                    // new request keeps an older response out of the list. Typing "ab" after "a"
                    // cancels the "a" request; requestHints also rechecks the text on success.
                    VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(requestTag + "hint");
                    hintItems.clear();
                    removeHintFooter();
                    hintAdapter.setDataList(hintItems);

                    String keyword = s.toString().trim();
                    requestHints(keyword);
                    lastQuery = s.toString().trim();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Clearing the text fires onTextChanged with empty text, which hides this button,
                // shows the history and resets lastQuery.
                searchEditText.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Same rule as the keyboard search action, with a different toast when nothing can
                // be searched.
                if ((searchEditText.getText() != null && !searchEditText.getText().toString().trim().equals(""))
                        || (!searchEditText.getHint().toString().equals("请输入搜索内容"))) {
                    if (searchEditText.getText() != null && !searchEditText.getText().toString().trim().equals("")) {
                        addHistory(searchEditText.getText().toString().trim());
                        startSearch(searchEditText.getText().toString().trim());
                    } else {
                        if (!searchEditText.getHint().toString().equals("请输入搜索内容")) {
                            addHistory(searchEditText.getHint().toString().trim());
                            startSearch(searchEditText.getHint().toString().trim());
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    // Moves the keyword to the front of the history, keeping at most five entries.
    private void addHistory(String string) {
        // Trace for [a, b, c] with b: index is 1, inserting gives [b, a, b, c], and removing index
        // 2 leaves [b, a, c]. A new keyword on a five-entry list makes six, and the oldest, last
        // entry is dropped.
        int index = historyList.indexOf(string);
        if (index > -1) {
            historyList.add(0, string);
            historyList.remove(index + 1);
        } else {
            historyList.add(0, string);
        }
        if (historyList.size() > 5) {
            historyList.remove(historyList.size() - 1);
        }
    }

    private void saveHistory() {
        // Persists only when the list holds five or fewer entries. loadHistory does not cap what
        // it reads, so an oversized stored list is not rewritten here.
        if (historyList.size() <= 5) {
            SPHelper.putList(historySearchKey, historyList);
        }
    }

    private void initHintList(View view) {
        hintRecycler = (RecyclerView) view.findViewById(R.id.search_hint_recycler);
        // Disabling motion event splitting stops two rows from taking touches at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hintRecycler.setMotionEventSplittingEnabled(false);
        }
        hintAdapter = new ClassifySearchHintRecyclerViewAdapter(getActivity());
        hintRecycler.setAdapter(hintAdapter);
        hintRecycler.setNestedScrollingEnabled(false);
        hintRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        VerticalItemDecoration itemDecoration = ItemDecorations.vertical(getActivity())
                .lastDrawable(R.drawable.shape_search_hint_recycler_decoration_last)
                .typeDrawable(1, R.drawable.shape_search_hint_recycler_decoration)
                .create();
        hintRecycler.addItemDecoration(itemDecoration);

        hintAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (getActivity() != null) {
                    MobclickAgent.onEvent(getActivity(), "search_page_history_V3");
                    ClassifySearchHintItem item = hintAdapter.getDataList().get(position);
                    addHistory(item.getName());
                    // A non-zero comic id opens that comic's detail screen directly. Otherwise the
                    // name is searched and copied into the field with the cursor at its end. The
                    // history is updated either way, but persisted only through startSearch or a
                    // later saveHistory.
                    if (item.getComicId() != 0) {
                        ComicDetailActivity.startWithFrom(getActivity(), item.getComicId(), null, -1,from);
                    } else {
                        startSearch(item.getName());
                        searchEditText.setText(item.getName());
                        searchEditText.setSelection(item.getName().length());
                    }
                }

            }
        });
    }

    private void requestHints(final String query) {
        String url = U17NetCfg.getRelativeSearchUrl(getActivity(), query);
        GsonVolleyLoaderFactory.createListLoader(getContext(), url, ClassifySearchHintItem.class).load(new GsonVolleyLoaderForList.GsonListLoaderCallback<ClassifySearchHintItem>() {
            @Override
            public void onError(int errorNo, String message) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Only this one error code surfaces its message as a toast; other errors leave
                    // the list empty without notice.
                    if (errorNo == -30003) {
                        showToast(message);
                    }
                }
            }

            @Override
            public void onSuccess(List<ClassifySearchHintItem> data) {
                // Ignore results for a query the user has already changed.
                if (getActivity() != null && !getActivity().isFinishing() && searchEditText.getText().toString().trim().equals(query)) {
                    setHintItems(data);
                    // Dropping the history footer before setting data keeps it from trailing typed
                    // hints.
                    removeHintFooter();
                    hintAdapter.setDataList(hintItems);
                }
            }
        }, requestTag + "hint");
    }

    private void initHotTags(View view) {
        hotSearchLayout = (RelativeLayout) view.findViewById(R.id.search_hot_relative);
        hotTagLayout = (FlowTagLayout) view.findViewById(R.id.search_hot_flowTagLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hotTagLayout.setMotionEventSplittingEnabled(false);
        }
        hotTagAdapter = new SearchingTagAdapter<>(getActivity());
        hotTagLayout.setAdapter(hotTagAdapter);
        hotTagLayout.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(FlowTagLayout parent, View view, int position) {
                // Items come from hotTagAdapter, which only ever receives ClassifyHotSearchItem
                // data, so the cast holds.
                ClassifyHotSearchItem hotSearchItem = (ClassifyHotSearchItem) parent.getAdapter().getItem(position);
                addHistory(hotSearchItem.getTag());
                startSearch(hotSearchItem.getTag());
                MobclickAgent.onEvent(getActivity(), "search_page_hot_words_V3");
            }
        });
        loadHotWords();
    }

    private void showHistoryHints() {
        hintItems.clear();
        // With an empty history the list is just cleared and no footer is added, so the hint area
        // shows nothing.
        if (!historyList.isEmpty()) {
            for (String string : historyList) {
                ClassifySearchHintItem item = new ClassifySearchHintItem();
                item.setName(string);
                hintItems.add(item);
            }
            addHistoryFooter();
        }
        hintAdapter.setDataList(hintItems);
    }

    private void addHistoryFooter() {
        // Inflated against hintRecycler without attaching, so the layout params suit the list
        // while the adapter does the adding.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cassify_searching_hint_recycler_foot, hintRecycler, false);
        view.findViewById(R.id.classify_search_hint_recycler_foot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Clears both lists and saves at once, so the empty history reaches preferences
                // even if no search follows.
                hintItems.clear();
                historyList.clear();
                removeHintFooter();
                hintAdapter.setDataList(hintItems);
                saveHistory();
                MobclickAgent.onEvent(getActivity(), "search_page_clear_history_V3");
            }
        });
        hintAdapter.addFooter(view);

    }

    private void removeHintFooter() {
        // Removal is only asked for when a footer exists, because this runs both before typed
        // hints and from the footer's own click handler.
        if (hintAdapter.hasFooter()) {
            hintAdapter.removeFooter();
        }
    }

    private void loadHotWords() {
        String url = U17NetCfg.getHotKeywordsUrl(getActivity());
        GsonVolleyLoaderFactory.createListLoader(getContext(), url, ClassifyHotSearchItem.class).load(new GsonVolleyLoaderForList.GsonListLoaderCallback<ClassifyHotSearchItem>() {
            @Override
            public void onError(int errorNo, String message) {

            }

            @Override
            public void onSuccess(List<ClassifyHotSearchItem> data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A null or empty response hides the section with INVISIBLE, which keeps its
                // space. A later non-empty response makes it visible again. Errors leave the
                // section as it was.
                if (data == null || data.isEmpty()) {
                    hotSearchLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (hotSearchLayout.getVisibility() == View.INVISIBLE) {
                        hotSearchLayout.setVisibility(View.VISIBLE);
                    }
                    hotTagAdapter.setItems(data);
                }
            }
        }, requestTag);
    }

    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Supplies the tag layout and text view ids that TagAdapter needs to render the hot words. Any
     * GetTagBase subtype can be shown.
     */
    private class SearchingTagAdapter<T extends GetTagBase> extends TagAdapter<T> {

        public SearchingTagAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.classify_searching_tag_item;
        }

        @Override
        public int getTextViewId() {
            return R.id.tv_tag;
        }
    }

    public void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_searching, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so KeyboardEvent posts stop reaching this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // History is saved first, so keywords added by hint-row clicks that opened a detail screen
        // are kept.
        saveHistory();
        // Both request groups are cancelled so their callbacks do not touch views after they are
        // gone.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(requestTag + "hint");
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(requestTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on every pause and brought back with focus in onResume.
        hideKeyboard(getActivity(), searchEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        focusAndShowKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onhandKeyboardEvent(KeyboardEvent event) {
        // Type 1 asks for focus and the keyboard; any other type hides it.
        if (event.getType() == 1) {
            focusAndShowKeyboard();
        } else {
            hideKeyboard(getActivity(), searchEditText);
        }

    }

}
