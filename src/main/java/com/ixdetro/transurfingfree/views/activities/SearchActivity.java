/*
 * Lets the user search the database by typing: each edit of the search field restarts a background
 * AnswerForQueryTask, and its result fills the list or shows the not-found text. restartLoader
 * clears the list and cancels any earlier task, and for a non-empty query it starts a new one, so
 * only the newest query's result reaches the screen. The typed query is saved across recreation
 * and put back into the field, whose text watcher then reruns the search. A tap on the field's
 * right-hand drawable clears it.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.AnswerForQuery;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.adapters.SearchResultAdapter;

public class SearchActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private TextView mTextNotFound;
    private ProgressBar mProgressBar;
    private EditText mEditTextSearch;
    /**
     * Bundle key for the query text saved in onSaveInstanceState.
     */
    private static final String CURRENT_TASK_QUERY_TASK = "current_task_query";

    /**
     * Holds only the latest task; older ones are cancelled before it is replaced.
     */
    private AnswerForQueryTask mAnswerForQueryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        initViews();

        // Only a non-empty saved query is restored; an empty field leaves the list blank until the
        // user types.
        if (savedInstanceState != null){

            String taskQuery = savedInstanceState.getString(CURRENT_TASK_QUERY_TASK);
            if (!TextUtils.isEmpty(taskQuery)){
                mEditTextSearch.setText(taskQuery);
            }
        }

        //AnswerForquery будет запущен после изменения текста в mEditTextSearch
    }


    public void initViews()
    {
        ViewUtil.initDefaultToolbar("", this,true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mEditTextSearch = (EditText) findViewById(R.id.editTextSearch);
        mTextNotFound = (TextView) findViewById(R.id.textNotFound);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        //Нажатие на drawable справа в EditText очищает поле поиска
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift, a touch whose screen X falls within the width of the right
                // compound drawable (index 2) from the field's right edge clears the text and
                // plays a click. Returning false lets the EditText still handle the touch, and
                // clearing the text fires afterTextChanged with an empty string.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if(event.getRawX() >= mEditTextSearch.getRight() - mEditTextSearch.getCompoundDrawables()[2].getBounds().width()) {
                        mEditTextSearch.getText().clear();
                        mEditTextSearch.playSoundEffect(SoundEffectConstants.CLICK);
                        return false;
                    }
                return false;
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a search for every edit, including clears and restored text.
                restartLoader(s.toString());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_TASK_QUERY_TASK, mEditTextSearch.getText().toString());
    }

    public void restartLoader(String query)
    {
        // Removes old results at once so they never show beside a new query's progress bar.
        mRecyclerView.setAdapter(null);
        if (!TextUtils.isEmpty(query)) {
            mTextNotFound.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // cancel(false) lets the old doInBackground finish, but AsyncTask then skips its
            // onPostExecute, so a slower older query cannot overwrite newer results.
            cancelAnswerForQueryTask();
            mAnswerForQueryTask = new AnswerForQueryTask(query);
            mAnswerForQueryTask.execute();

        } else {
            // For an empty query, shows the not-found text, hides the progress bar and cancels any
            // pending task.
            mTextNotFound.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            cancelAnswerForQueryTask();
        }
    }

    public void cancelAnswerForQueryTask(){
        if (mAnswerForQueryTask != null){
            mAnswerForQueryTask.cancel(false);
        }
    }

    class AnswerForQueryTask extends AsyncTask<Void, Void, AnswerForQuery> {
        protected String mQuery;
        public AnswerForQueryTask(String query)
        {
            mQuery = query;
        }
        @Override
        protected AnswerForQuery doInBackground(Void... arg0) {
            // Runs off the main thread; the shared DBManager is opened and closed around one
            // query.
            DBManager dbManager = DBManager.getInstance(SearchActivity.this);
            dbManager.open();
            AnswerForQuery answerForQuery = dbManager.getAnswerForQuery(mQuery);
            dbManager.close();

            return answerForQuery;
        }

        @Override
        protected void onPostExecute(AnswerForQuery result) {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            // A result with zero matches leaves the list empty, since restartLoader already
            // cleared it, and shows the not-found text.
            int countResult = result.getCountResults();
            if (countResult > 0) {
                SearchResultAdapter searchResultAdapter = new SearchResultAdapter(SearchActivity.this, result);
                mRecyclerView.setAdapter(searchResultAdapter);

            } else {
                mTextNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
