/*
 * Shows a two-tab task screen: a ViewPager whose pages are a guess-music task fragment and a daily
 * task fragment, with two header labels acting as tabs. onViewCreated builds the page list,
 * records each tab key's index in tabIndexPosition, then wires up the pager listener, the adapter
 * and the label clicks. Tapping a label or swiping a page both end in one of the two select
 * methods, which restyle both labels and move the pager. A red dot on the daily label is switched
 * on at most once per 24 hours, timed through HBMMKV.
 */
package com.zenrario.renrenmusic.modules.task

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R

class TaskFragment: Fragment() {

    companion object {
        const val TAG = "JobFragment"
        /**
         * HBMMKV key holding the epoch milliseconds when the daily red dot was last shown;
         * onViewCreated reads it and rewrites it.
         */
        const val MMKV_LAST_SHOW_RED_INDICATOR_TIME = "MMKV_LAST_SHOW_RED_INDICATOR_TIME"
        const val TAB_GUESS_MUSIC = "TAB_GUESS_MUSIC"
        const val TAB_DAILY = "TAB_DAILY"
    }

    /**
     * Maps each tab key to its pager index, in the order pages are added: TAB_GUESS_MUSIC to 0 and
     * TAB_DAILY to 1.
     */
    private val tabIndexPosition = mutableMapOf<String, Int>()
    val fragments = mutableListOf<Fragment>()

    private lateinit var activity: MainActivity

    /**
     * A key that has not been recorded falls back to 0, the first page.
     */
    private fun getTabPosition(tabKey: String) = tabIndexPosition[tabKey] ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be MainActivity, or this cast throws; the reference is used for analytics
        // and color lookups.
        activity = context as MainActivity
    }

    override fun onResume() {
        super.onResume()
        HBAnalytics.logEvent(activity, "job_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reuses a child fragment already registered under the pager's switcher tag for this
        // index, if any, instead of adding a second instance. A recreated view builds the list
        // again from the start.
        fragments.clear()
        // The tag's trailing number is fragments.size before the add, which is the index this page
        // is about to take: 0 here and 1 for the daily page.
        var fragment = childFragmentManager.findFragmentByTag("android:switcher:${R.id.taskViewPager}:${fragments.size}")
        tabIndexPosition[TAB_GUESS_MUSIC] = fragments.size
        fragments.add(if (fragment != null) fragment else {
            GuessMusicTaskFragment()
        })
        fragment = childFragmentManager.findFragmentByTag("android:switcher:${R.id.taskViewPager}:${fragments.size}")
        tabIndexPosition[TAB_DAILY] = fragments.size
        fragments.add(if (fragment != null) fragment else {
            DailyTaskFragment()
        })

        // Swipes go to the same select methods as label taps, so the header styling follows the
        // page. Swiping to the daily page does not hide its red dot; only a tap does.
        requireView().findViewById<ViewPager>(R.id.taskViewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when(position) {
                    getTabPosition(TAB_GUESS_MUSIC) -> {
                        selectedGuessMusicTaskList()
                    }
                    getTabPosition(TAB_DAILY) -> {
                        selectedDailyTaskList()
                    }
                    else -> {

                    }
                }
            }

        })

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
        // getItem returns the instances already built instead of creating new ones.
        view.findViewById<ViewPager>(R.id.taskViewPager)?.adapter = object: FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getCount() = fragments.size
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemId(position: Int): Long {
                // The id is the position, so the switcher tag a restored fragment carries is the
                // one looked up by index above.
                return position.toLong()
            }


            // A fragment still in the list keeps its index; one that is absent returns
            // POSITION_NONE, so the pager drops it when the data set changes.
            override fun getItemPosition(`object`: Any): Int {
                return if (`object` is Fragment) fragments.indexOf(`object`).takeIf { it != -1 } ?: POSITION_NONE else super.getItemPosition(`object`)
            }

        }

        view.findViewById<TextView>(R.id.guessMusicTaskTextView)?.setOnClickListener(object: View.OnClickListener {

            override fun onClick(view: View) {
                selectedGuessMusicTaskList()
            }

        })

        view.findViewById<TextView>(R.id.dailyTaskTextView)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Tapping the daily label hides the red dot before the switch.
                requireView().findViewById<TextView>(R.id.dailyTaskCount).visibility = View.INVISIBLE
                selectedDailyTaskList()
            }
        })

        // 24 * 60 * 60 * 1000 is 86,400,000 ms. With no stored time the default 0 makes the gap
        // the whole epoch time, so the dot shows on first run. The new time is saved at once, so
        // views within the next day keep the dot hidden.
        if (System.currentTimeMillis() - HBMMKV.getLong(MMKV_LAST_SHOW_RED_INDICATOR_TIME, 0L) > 24 * 60 * 60 * 1000) {
            HBMMKV.putLong(MMKV_LAST_SHOW_RED_INDICATOR_TIME, System.currentTimeMillis())
            requireView().findViewById<TextView>(R.id.dailyTaskCount).visibility = View.VISIBLE
        }
    }

    /**
     * Marks the daily label as selected (accent color, bold, indicator shown) and the guess-music
     * label as unselected, then moves the pager. Both labels keep the same 16.66 size.
     */
    private fun selectedDailyTaskList() {
        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.textSize = 16.66f
        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.setTextColor(activity.resources.getColor(R.color.colorAccent))
        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<View>(R.id.dailyTaskIndicator)?.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.textSize = 16.66f
        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.setTextColor(activity.resources.getColor(R.color.text_color_333333))
        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.typeface = Typeface.DEFAULT
        requireView().findViewById<View>(R.id.guessMusicTaskIndicator)?.visibility = View.INVISIBLE

        // When this is reached from onPageSelected, the pager is already on this position.
        requireView().findViewById<ViewPager>(R.id.taskViewPager).currentItem = getTabPosition(TAB_DAILY)
    }

    /**
     * Mirror of selectedDailyTaskList with the two tabs' roles swapped.
     */
    private fun selectedGuessMusicTaskList() {
        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.textSize = 16.66f
        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.setTextColor(activity.resources.getColor(R.color.colorAccent))
        requireView().findViewById<TextView>(R.id.guessMusicTaskTextView)?.typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<View>(R.id.guessMusicTaskIndicator)?.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.textSize = 16.66f
        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.setTextColor(activity.resources.getColor(R.color.text_color_333333))
        requireView().findViewById<TextView>(R.id.dailyTaskTextView)?.typeface = Typeface.DEFAULT
        requireView().findViewById<View>(R.id.dailyTaskIndicator)?.visibility = View.INVISIBLE

        requireView().findViewById<ViewPager>(R.id.taskViewPager).currentItem = getTabPosition(TAB_GUESS_MUSIC)
    }
}
