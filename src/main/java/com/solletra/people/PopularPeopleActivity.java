/*
 * Screen that shows a vertical RecyclerView and asynchronously requests the popular-people list;
 * the response is only logged, either as an item count or as a failure.
 */
package com.solletra.people;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class PopularPeopleActivity extends AppCompatActivity {

    @BindView(R2.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_people);
        setTitle(R.string.title_popular_people);
        // Binding must follow setContentView so the RecyclerView can be found in the inflated
        // layout.
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PeopleService peopleService = ServiceBuilder.build(PeopleService.class);
        Call<List<UserInfo>> listCall = peopleService.listPopularPeople();
        // enqueue sends the request off the main thread and returns at once; Retrofit delivers the
        // callbacks on Android's main thread.
        listCall.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                List<UserInfo> body = response.body();
                // A status outside 200 to 299 or a null body is logged with its HTTP code and ends
                // handling.
                if (!response.isSuccessful() || body == null) {
                    Timber.e("Popular people request failed with code " + response.code());
                    return;
                }
                Timber.i(body.size() + " items ");
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                // Network or parsing failures arrive here instead of in onResponse.
                Timber.e(t.getMessage(), t);
            }
        });
    }
}
