/*
 * Hosts two rank lists in a ViewPager under a two-tab header. Header clicks and pager swipes both
 * go through selectedTodayGuessMusicRankList or selectedWithdrawRankList, which bold the chosen
 * tab, show its indicator and move the pager. tabIndexPosition maps each tab key to its pager slot
 * and is filled in onViewCreated, so lookups made after that find real slots rather than the
 * default 0.
 */
package com.zenrario.renrenmusic.modules.rank

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.SingleTopIntent
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : Fragment() {

    // Set in onAttach; the cast throws ClassCastException if the host is not a MainActivity.
    private lateinit var activity: MainActivity

    val tabIndexPosition = mutableMapOf<String, Int>()
    // The order of this list is the pager order, and getItem and getItemPosition both read it.
    val fragments = mutableListOf<Fragment>()

    // An unknown tab key falls back to slot 0.
    private fun getTabPosition(tab: String): Int {
        return tabIndexPosition[tab] ?: 0
    }

    private fun selectedTodayGuessMusicRankList() {
        todayGuessMusicRankTextView?.textSize = 16.66f
        todayGuessMusicRankTextView?.setTextColor(activity.resources.getColor(R.color.text_color_333333))
        todayGuessMusicRankTextView?.setTypeface(Typeface.DEFAULT_BOLD)
        todayGuessMusicRankIndicator?.visibility = View.VISIBLE
        withdrawRankTextView?.textSize = 16.66f
        withdrawRankTextView?.setTextColor(activity.resources.getColor(R.color.text_color_666666))
        withdrawRankTextView?.setTypeface(Typeface.DEFAULT)
        withdrawRankIndicator?.visibility = View.INVISIBLE

        // If this changes the page, onPageSelected calls this method again, and that second call
        // sets the same item, so the pair of calls ends there.
        rankViewPager.currentItem = getTabPosition(TAB_TODAY_GUESS_MUSIC_RANK)
    }

    private fun selectedWithdrawRankList() {
        withdrawRankTextView?.textSize = 16.66f
        withdrawRankTextView?.setTextColor(activity.resources.getColor(R.color.text_color_333333))
        withdrawRankTextView?.setTypeface(Typeface.DEFAULT_BOLD)
        withdrawRankIndicator?.visibility = View.VISIBLE
        todayGuessMusicRankTextView?.textSize = 16.66f
        todayGuessMusicRankTextView?.setTextColor(activity.resources.getColor(R.color.text_color_666666))
        todayGuessMusicRankTextView?.setTypeface(Typeface.DEFAULT)
        todayGuessMusicRankIndicator?.visibility = View.INVISIBLE

        rankViewPager.currentItem = getTabPosition(TAB_WITHDRAW_RANK)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Fires on every resume, including the return from RankRulesActivity.
        HBAnalytics.logEvent(activity, "rank_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reuse fragments the pager adapter has already restored under its own tags, or kept
        // while this fragment's view was gone
        fragments.clear()
        // Each slot number is read before its fragment is added, so today's list gets slot 0 and
        // the withdraw list gets slot 1.
        tabIndexPosition[TAB_TODAY_GUESS_MUSIC_RANK] = fragments.size
        fragments.add(childFragmentManager.findFragmentByTag("android:switcher:2131297279:${fragments.size}") ?: TodayGuessMusicRankFragment())
        tabIndexPosition[TAB_WITHDRAW_RANK] = fragments.size
        fragments.add(childFragmentManager.findFragmentByTag("android:switcher:2131297279:${fragments.size}") ?: WithdrawRankFragment())

        // Keeps the header in step with swipes; a position that matches no tab is ignored.
        rankViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    getTabPosition(TAB_TODAY_GUESS_MUSIC_RANK) -> {
                        selectedTodayGuessMusicRankList()
                    }
                    getTabPosition(TAB_WITHDRAW_RANK) -> {
                        selectedWithdrawRankList()
                    }
                }
            }

        })

        // Only the visible page's fragment is resumed; the neighbouring page the pager keeps is
        // held at STARTED.
        rankViewPager?.adapter = object: FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getItem(position: Int): Fragment {
                // The pager calls this only when it finds no fragment under that slot's tag, so
                // restored fragments are not replaced.
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItemId(position: Int): Long {
                // The id is the slot, so the pager's tags are the "android:switcher:<id>:<n>" looked up
                // above when the fragments are restored.
                return position.toLong()
            }

            override fun getItemPosition(`object`: Any): Int {
                if (`object` is Fragment) {
                    // A fragment still in the list keeps its index; any other gets POSITION_NONE,
                    // so notifyDataSetChanged removes it from the pager.
                    return fragments.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE
                }
                return super.getItemPosition(`object`)
            }

        }

        // A tap on either tab title selects that tab the same way a swipe does.
        todayGuessMusicRankTextView?.setOnClickListener { selectedTodayGuessMusicRankList() }
        withdrawRankTextView?.setOnClickListener { selectedWithdrawRankList() }

        howToPlayImageView.setOnClickListener {
            startActivity(SingleTopIntent(activity, RankRulesActivity::class.java))
        }

    }

    private companion object {
        const val TAG = "RankFragment"
        /**
         * Used only as keys of tabIndexPosition.
         */
        const val TAB_TODAY_GUESS_MUSIC_RANK = "TAB_TODAY_GUESS_MUSIC_RANK"
        const val TAB_WITHDRAW_RANK = "TAB_WITHDRAW_RANK"
    }
}
