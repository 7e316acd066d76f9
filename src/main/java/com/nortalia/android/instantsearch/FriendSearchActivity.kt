/*
 * Shows a paged, searchable list of users from the Algolia "users" index, driven by the screen's
 * search box. onCreate builds the search client, layout and list, reads remote config, and
 * collects ranking boosts (country, contact emails) into optionalFilterGroups. searchFriends then
 * builds a searcher, a paged data source and a filter state that hides the current user and
 * status-1 friends. searchFriends reads optionalFilterGroups and friendsSearchEnabled when it is
 * called, so those must be filled first; after a contacts grant the search is built again. The
 * options menu opens the friend manager in one of four modes, shares a short profile link and
 * shows a request-count badge.
 */
package com.nortalia.android.instantsearch

import androidx.paging.LivePagedListBuilder
import settings.RequestKind
import com.algolia.instantsearch.core.searchbox.connectView
import com.algolia.instantsearch.helper.searcher.connectFilterState
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.algolia.instantsearch.helper.android.list.autoScrollToStart
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DividerItemDecoration
import app.listeners.BaseActivity
import callbacks.TaggedCallback
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.response.ResponseSearch
import com.nortalia.android.R
import com.nortalia.android.activities.FriendManagerActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import databinding.FriendSearchBinding
import app.friends.AlertMenuItemClickListener
import app.friends.ContactsPermissionClickListener
import app.friends.FacebookLoginClickListener
import app.friends.FriendDiffCallback
import app.friends.FriendRequestCountListener
import app.friends.FriendSearchAdapter
import app.friends.LoadingVisibilityRunnable
import app.friends.SearchEmptyStateRunnable
import app.friends.SearchResultsObserver
import app.friends.ShareProfileListener
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.coroutines.asCoroutineDispatcher
import androidx.arch.core.executor.ArchTaskExecutor

class FriendSearchActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any view is touched; every method that reads searchView,
     * rvFriendManager or the buttons depends on that.
     */
    lateinit var binding: FriendSearchBinding
    var friendAdapter: FriendSearchAdapter? = null
    /**
     * Connections from the most recent searchFriends call; they are cleared before being replaced
     * so an older searcher never stays wired to the search box.
     */
    var searchComponents: com.algolia.instantsearch.core.connection.ConnectionHandler? = null

    /**
     * The two badge views stay null until onPrepareOptionsMenu finds them, and updateRequestBadge
     * does nothing while either one is null.
     */
    var alertCircle: FrameLayout? = null
    var alertCountText: TextView? = null
    /**
     * onActivityResult forwards every result whose request code is not activityRequestCode to this
     * callback manager.
     */
    var resultDispatcher: com.facebook.CallbackManager? = null
    val activityRequestCode = 1
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    val permissionRequestCode = 2
    /**
     * Each inner list is one group of optional filters for query.optionalFilters, for example the
     * country group from onCreate and the email group from loadContactEmails.
     */
    val optionalFilterGroups = ArrayList<List<String>>()
    val countryFilters = ArrayList<String>()
    val extraFilters = ArrayList<String>()
    val emailFilters = ArrayList<String>()
    /**
     * A set, so an address stored on several contacts still yields a single email filter.
     */
    val contactEmails = HashSet<String>()
    val friendIds = HashSet<String>()
    /**
     * Stays true until remote config overwrites it in onCreate; searchFriends uses it to choose
     * between as-you-type and on-submit searching.
     */
    var friendsSearchEnabled = true
    /**
     * Assigned in onCreate; searchFriends dereferences it with !! and must therefore run after
     * onCreate.
     */
    var searchClient: search.SearchApi? = null
    /**
     * Every call creates a new searcher, paged LiveData, filter state and connections, so calling
     * it again (as the permission handler does) rebuilds the search with the current filter
     * groups.
     */
    fun searchFriends(){
        val index = searchClient!!.initIndex(IndexName("users"))

        val querySearcher = search.IndexSearcher(index)
        // Decodes each hit's raw JSON with the generated serializer; a hit that does not match
        // FriendSearchFriendModel throws during decoding.
        val hitMapper: (ResponseSearch.Hit) -> FriendSearchFriendModel = { hit ->
            Json.decodeFromJsonElement(FriendSearchFriendModelSerializer, hit.json)
        }

        // mappings to be used later in Data Source
        val dataSourceConfig = com.algolia.instantsearch.helper.android.list.SearcherSingleIndexDataSource.Factory(querySearcher, transformer = hitMapper)
        // Pages of 50 items with a prefetch distance of 50 and a first load of 100 (two pages), no
        // placeholders, and no cap on the items held.
        val localConfig = androidx.paging.PagedList.Config.Builder().setPageSize(50).setPrefetchDistance(50).setEnablePlaceholders(false).setInitialLoadSizeHint(100).setMaxSize(Int.MAX_VALUE).build()

        // Mainly designed for pagination
        val fetchDispatcher = ArchTaskExecutor.getIOThreadExecutor().asCoroutineDispatcher()
        // The paging source issues its index requests on the arch IO executor through a coroutine
        // dispatcher.
        val dataSourceFactory = dataSourceConfig.asPagingSourceFactory(fetchDispatcher)
        val pagingSourceFactory = dataSourceFactory
        // The first load starts from the first page (null key), and later fetches run on the same
        // IO executor.
        val friendPagedListLiveData = LivePagedListBuilder(pagingSourceFactory, localConfig).setCoroutineScope(kotlinx.coroutines.GlobalScope).setInitialLoadKey(null).setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor()).build()
        //QUERY CONFIG for search customization
        var config = com.algolia.instantsearch.helper.android.searchbox.SearchBoxConnectorPagedList(
                querySearcher,
                listOf(friendPagedListLiveData),
                searchMode = if (friendsSearchEnabled) com.algolia.instantsearch.helper.searchbox.SearchMode.AsYouType else com.algolia.instantsearch.helper.searchbox.SearchMode.OnSubmit
        )
        // exclude the current user and friends with status 1 from the results
        val attribute = Attribute("objectID")
        // The group is named after the objectID attribute so all exclusions sit in one group; its
        // default AND operator requires a hit to fail every excluded id.
        val groupId = com.algolia.instantsearch.helper.filter.state.FilterGroupID(attribute.raw)
        val filterGroups = HashMap<com.algolia.instantsearch.helper.filter.state.FilterGroupID, Set<Filter>>()
        // The last argument marks each facet as negated, and the set ignores an id that is added
        // twice.
        val excludedIds = HashSet<Filter>()
        excludedIds.add(Filter.Facet(attribute, roUser.id, null, true))
        for (friend in userProfile.getFriends()) {
            // Status is a Long, so it is compared with 1L; friends with any other status stay
            // searchable.
            if (friend.status == 1L) {
                excludedIds.add(Filter.Facet(attribute, friend.id, null, true))
            }
        }
        filterGroups[groupId] = excludedIds
        // The filter state starts with the exclusion group, so the first request already leaves
        // out these ids.
        val filterState = com.algolia.instantsearch.helper.filter.state.FilterState(filterGroups)
        // pagination component with searchbox
        val searchBox = com.algolia.instantsearch.helper.android.searchbox.SearchBoxViewAppCompat(binding.searchView)
        // Binds the search box text to the connector's query; this connection is kept in
        // searchComponents with the others.
        val searchPageComponent = config.viewModel.connectView(searchBox)

        // Disconnects the previous call's connections before the new handler replaces them.
        searchComponents?.clear()
        // A zero debounce sends filter-state changes to the searcher with no delay.
        searchComponents = com.algolia.instantsearch.core.connection.ConnectionHandler(config, querySearcher.connectFilterState(filterState, com.algolia.instantsearch.core.searcher.Debouncer(0L)), searchPageComponent)

        // The observer is bound to this activity's lifecycle and is removed when the activity is
        // destroyed.
        friendPagedListLiveData.observe(this, SearchResultsObserver(this))
        // An empty outer list is not assigned, so the query keeps whatever optional filters it
        // already has.
        if (!optionalFilterGroups.isEmpty()) {
            querySearcher.query.optionalFilters = (optionalFilterGroups)
        }

        // loading state of the search
        querySearcher.isLoading.subscribe { isLoading: Boolean ->
            runOnUiThread(LoadingVisibilityRunnable(isLoading,this@FriendSearchActivity))
        }
        // Searcher callbacks are switched to the UI thread before they update the empty state,
        // because the runnable touches views.
        querySearcher.response.subscribe { response: ResponseSearch ->
            runOnUiThread(SearchEmptyStateRunnable(response,this@FriendSearchActivity ,querySearcher)
            )
        }
        // On failure the loading indicator is hidden and the query text is logged; the error may
        // be null, so its message is read with a safe call.
        querySearcher.error.subscribe { error: Throwable? ->
            runOnUiThread(LoadingVisibilityRunnable(false, this@FriendSearchActivity))
            Log.e("TAG", "Error on search " + querySearcher.query.query + ": " + error?.message)
        }
    }

    /**
     * Requests sent with activityRequestCode (1) are handled by super alone; every other code,
     * including results from the Facebook login, goes to resultDispatcher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data:
    Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != activityRequestCode) {
            resultDispatcher!!.a(requestCode,resultCode, data)
    }}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips the rest of the setup when the activity is already finishing after super.onCreate.
        if (isFinishing) return

        //init SearchClient
        val applicationId = ApplicationID(getString(R.string.algolia_app_id))
        val apiKey = APIKey(getString(R.string.algolia_api_key))
        // Reads are tagged for the "-dsn" host and writes for the main host, and the three
        // numbered hosts carry no kind.
        val hosts = listOf(
                com.algolia.search.configuration.RetryableHost("$applicationId-dsn.algolia.net", RequestKind.Read),
                com.algolia.search.configuration.RetryableHost("$applicationId.algolia.net", RequestKind.Write),
                com.algolia.search.configuration.RetryableHost("$applicationId-1.algolianet.com", null),
                com.algolia.search.configuration.RetryableHost("$applicationId-2.algolianet.com", null),
                com.algolia.search.configuration.RetryableHost("$applicationId-3.algolianet.com", null))
        val configuration = com.algolia.search.configuration.ConfigurationSearch(applicationId, apiKey, 30000L, 5000L, hosts = hosts)
        searchClient = algolia.wrapper.AlgoliaSearchClient(networking.RequestTransport(configuration, configuration))

        // init layout View
        binding = FriendSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolbarTitle(R.string.g_friends_search)

        // init remote config
        val remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
        friendsSearchEnabled = remoteConfig.b("friends_search_OEKS")
        remoteConfig.d("algolia_around_precision")

        // Resizes the window for the soft keyboard so the list stays visible above it while
        // typing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding.searchView.setIconifiedByDefault(false)
        binding.rvFriendManager.visibility = View.GONE
        binding.loadingBar.visibility = View.VISIBLE

        // The country boost is added only when the user has a weekly goal or a step goal; its
        // score of 1 ranks below the score of 2 given to contact emails.
        if (userProfile.weeklyGoal != 0L || userProfile.stepGoal != 0L) {
            countryFilters.add("countryCode:" + roUser.timezone +"<score=1>") // boost users with the same country code
            optionalFilterGroups.add(countryFilters)
        }

        // Adapter gets the current user and the set of friend ids
        friendAdapter = FriendSearchAdapter(FriendDiffCallback, roUser, friendIds)
        val recyclerView = binding.rvFriendManager.apply {
            // The orientation 1 is DividerItemDecoration.VERTICAL, which draws a line between
            // rows.
            val v = DividerItemDecoration(this@FriendSearchActivity, 1)
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@FriendSearchActivity)
            adapter = friendAdapter
            // Without an item animator, page loads and result swaps redraw without item
            // animations.
            itemAnimator = null
            addItemDecoration(v)
            setHasFixedSize(true)
        }
        // Scrolls the list back to the top when a new result set is inserted at the start.
        friendAdapter!!.autoScrollToStart(
            recyclerView)

        // Get permission to read contacts
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Without the contacts permission, the email boost waits until the user grants it
            // through this button.
            binding.contactsButton.setVisibility(View.VISIBLE)
            binding.contactsButton.setOnClickListener(ContactsPermissionClickListener(this))
        } else {
            binding.contactsButton.setVisibility(View.GONE)
            // With the permission already granted, contacts are read on the main thread before the
            // search is built.
            loadContactEmails()
        }

        // Get FB friends list
        val token = com.facebook.AccessToken.getCurrentAccessToken()
        // When the token already has the user_friends permission, onCreate starts the Graph
        // request and does not call searchFriends in this branch.
        if (token != null && token.permissions.contains("user_friends")) {
            loadFacebookFriends()
            binding.facebookButton.setVisibility(View.GONE)
        } else {
            binding.facebookButton.setVisibility(View.VISIBLE)
            binding.facebookButton.setOnClickListener(FacebookLoginClickListener(this))
            // Runs after the country and contact groups are in place, so they go into the query.
            searchFriends()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search_friends, menu)
        return true
    }

    /**
     * Disconnects every stored connection and empties the list so the searcher no longer drives
     * the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchComponents?.let {
            for (component in it.connections) {
                component.disconnect()
            }
            it.connections.clear()
        }
    }

    /**
     * Each friend-manager entry starts FriendManagerActivity with a mode: 1 for friends, 2 for
     * received, 4 for sent and 3 for blocked requests.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_friend -> {
                val intent = Intent(this, FriendManagerActivity::class.java)
                intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 1)
                startActivity(intent)
                return true
            }
            R.id.action_friend_request_received -> {
                val intent = Intent(this, FriendManagerActivity::class.java)
                intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 2)
                startActivity(intent)
                return true
            }
            R.id.action_friend_request_sent -> {
                val intent = Intent(this, FriendManagerActivity::class.java)
                intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 4)
                startActivity(intent)
                return true
            }
            R.id.action_friend_request_blocked -> {
                val intent = Intent(this, FriendManagerActivity::class.java)
                intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, 3)
                startActivity(intent)
                return true
            }
            R.id.action_friend_share -> {
                // Build a short dynamic link to the user's profile
                val builder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                val host = getString(R.string.host)
                // Needs a signed-in Firebase user; the !! throws when there is none.
                val uid = FirebaseAuth.getInstance().currentUser!!.uid
                builder.c(Uri.parse("https://$host/friend-profile?user=$uid"))
                builder.b("https://" + getString(R.string.host_links))

                // Set Android parameters
                // Firebase Dynamic Links parameters: "apn" is the Android package, "st" and "sd"
                // the social preview title and description.
                val androidParameters =
                    com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.nortalia.android")
                builder.setAndroidParameters(androidParameters.build())

                val socialParameters = com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder()
                socialParameters.setTitle(getString(R.string.dynamic_link_profile_sharing_title))
                socialParameters.setDescription(getString(R.string.dynamic_link_profile_sharing_msg))
                builder.setSocialMetaTagParameters(socialParameters.build())

                // The listener is bound to this activity and receives the completed short-link
                // task.
                builder.buildShortDynamicLink(2).addOnCompleteListener(this, ShareProfileListener(this))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Badge views inside the received requests action view
        val item = menu.findItem(R.id.action_friend_request_received)
        // The cast requires the received-requests item's action view to be a FrameLayout.
        val actionView =item.actionView as FrameLayout
        alertCircle = actionView.findViewById(R.id.view_alert_red_circle)
        alertCountText = actionView.findViewById(R.id.view_alert_count_textview)
        // A click on the custom action view is handled by this listener, because a custom action
        // view does not pass its clicks to onOptionsItemSelected.
        actionView.setOnClickListener(AlertMenuItemClickListener(this, item))
        updateRequestBadge()
        return super.onPrepareOptionsMenu(menu)
        }

    /**
     * An empty result array (for example a cancelled dialog) or any denied permission leaves the
     * screen unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (grantResults.isEmpty()) return
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            binding.contactsButton.setVisibility(View.GONE)
            loadContactEmails()
            // Rebuilds the search so the new email group is sent; searchFriends first clears the
            // old connections.
            searchFriends()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.isFinishing) return
        // Refreshes the badge on every resume; it has no effect until the menu has been prepared.
        updateRequestBadge()
    }

    /**
     * Starts a Firestore request keyed on the signed-in user, and FriendRequestCountListener
     * handles the result; the listener is tied to this activity's lifecycle.
     */
    fun updateRequestBadge() {
        if (alertCircle == null || alertCountText == null) return
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        FirebaseFirestore.e()
                .b("users")
                .o(firebaseUser!!.f())
                .c()
                .addOnCompleteListener(this, FriendRequestCountListener(this))
    }

    fun loadContactEmails() {
        val cr = contentResolver
        val cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null)
        // Each contact row costs one more query for its email rows, all run on the calling thread.
        if (cur!!.count > 0) {
            while (cur.moveToNext()) {
                val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                val emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        arrayOf(id), null)
                while (emailCur!!.moveToNext()) {
                    val email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                    // Email rows with a null address are skipped.
                    if (email != null) contactEmails.add(email)
                }
                emailCur.close()
            }
        }
        cur.close()
        if (!contactEmails.isEmpty()) {
            for (contactEmail in contactEmails) {
                // Each address becomes "email:<address><score=2>", which ranks matching users
                // above the country boost.
                emailFilters.add("email:" + contactEmail+"<score=2>") // boost contacts by email
            }
            optionalFilterGroups.add(emailFilters)
        }
    }

    /**
     * Asks the Graph API for the current user's friends with id, name, email and picture, and the
     * response goes to TaggedCallback with tag 2.
     */
    fun loadFacebookFriends() {
        val request = com.facebook.GraphRequest.newMyFriendsRequest(com.facebook.AccessToken.getCurrentAccessToken(),  TaggedCallback(this,2))
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,picture")
        request.parameters = parameters
        request.d()
    }

    companion object {const val REQUEST_NONE = 0
        /** REQUEST_NONE under the name that the friend list callbacks read it by. */
        const val VIEW_TYPE_ADD_FRIEND = REQUEST_NONE
    }
}
