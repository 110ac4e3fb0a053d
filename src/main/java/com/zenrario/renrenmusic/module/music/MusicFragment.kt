/*
 * Shows a music-guessing screen: it fetches the current puzzle, shows counters with colored number
 * spans, fills a list of answer choices, plays the puzzle audio through MusicHelper and runs an
 * energy recovery countdown. Tapping a choice while energy is above zero animates the button,
 * submits the answer, plays a right or wrong sound and opens GuessMusicAlert, whose action loads
 * the next puzzle. The response handler writes musicDataList, isOpenGuide, musicId and
 * energyCount, and the inner adapter reads them. Playback follows the lifecycle: onResume starts
 * it and onPause stops it. EventBus registration is paired between onCreateView and onDestroyView.
 */
package com.zenrario.renrenmusic.module.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.prinotec.cnframework.analytics.HBAnalytics
import com.zenrario.renrenmusic.MainActivity
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.common.UserInfoChangedEvent
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.MusicRequestHelper
import com.zenrario.renrenmusic.request.ResultData

import org.json.JSONObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicFragment : Fragment() {

    private companion object {
        const val TAG = "MusicFragment"
    }

    /**
     * Set in onAttach by casting the host context, so attaching this fragment to any other
     * activity type throws ClassCastException. It serves as the Context for the layout manager,
     * toasts, MusicHelper and the alert.
     */
    private lateinit var mainActivity: MainActivity
    /**
     * Overwritten by each successful info response; the answer click handler refuses taps while
     * this is zero or below.
     */
    private var energyCount: Int = 0
    /**
     * At most one timer is kept: the old one is cancelled before a new one is assigned, and again
     * in onDestroyView.
     */
    private var energyCountDownTimer: CountDownTimer? = null
    /**
     * When 1, the adapter shows a pulsing hand over the right answer.
     */
    private var isOpenGuide: Int = 0
    /**
     * Sent with each submitted answer so the server knows which puzzle it belongs to.
     */
    private var musicId: Int = 0

    private val adapter = MusicAnswerAdapter()

    /**
     * These three values are only defaults until the first info response replaces them.
     */
    private var energyCountPerVideo: Int = 10 // 每次增加的能量数
    /**
     * Seconds until the next energy recovery; multiplied by 1000 to build the countdown timer.
     */
    private var recoveryEnergyRestTime: Int = 120
    /**
     * 1 means full and shows the full label; any other value starts the countdown.
     */
    private var isEnergyFull: Int = 1    // 能量是否满


    /**
     * Backing list for the adapter, cleared and refilled on every successful info response.
     */
    private val musicDataList = mutableListOf<MusicData>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered per view, not per fragment, to match the unregister in onDestroyView;
        // registering twice without unregistering would make EventBus throw.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.answerRecyclerView).layoutManager =
            LinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.answerRecyclerView).adapter = adapter

        // The Lottie animation state doubles as the play state: if it is animating the tap pauses
        // both animation and audio, otherwise it starts both.
        requireView().findViewById<LottieAnimationView?>(R.id.musicPlayAnimationView)
            ?.setOnClickListener {
                if (requireView().findViewById<LottieAnimationView?>(R.id.musicPlayAnimationView)
                        ?.isAnimating == true)
                    stopMusicPlay()
                else
                    startMusicPlay()
            }

        // First load of the puzzle once the list is wired up.
        refreshView()
    }

    override fun onResume() {
        super.onResume()
        startMusicPlay()
    }

    override fun onPause() {
        super.onPause()
        stopMusicPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The remote player, the hand animation and the energy timer are stopped here so none of
        // them outlives the view they update.
        MusicHelper.releaseRemoteMusic()
        adapter.release()
        energyCountDownTimer?.cancel()
    }

    private fun refreshView() {
        refreshCurrentMusicInfo()
    }

    fun refreshCurrentMusicInfo() {
        MusicRequestHelper.getCurrentMusicInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // An answer that arrives after the view is gone has nothing to show.
                if (view == null) return
                val data = resultData.data as JSONObject
                // Worked span: successNum 12 gives "猜对歌曲数 12" of length 8, and the span runs from
                // 5 to 2 + 6 = 8, coloring the space and the digits up to the end of the string.
                val successMusicNum = data.optInt("successNum")
                val rightMusicNumString = "猜对歌曲数 $successMusicNum"
                val rightMusicNumSpannable = SpannableString(rightMusicNumString)
                rightMusicNumSpannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFA459")),
                    5,
                    successMusicNum.toString().length + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                requireView().findViewById<TextView>(R.id.guessMusicRightNumTextView)
                    .text = rightMusicNumSpannable

                val guessMusicCount = data.optInt("pointNum")
                val guessMusicCountString = "第${guessMusicCount}首"
                val guessMusicCountSpannable = SpannableString(guessMusicCountString)
                // The prefix is not a digit, so indexOf finds the number itself; for pointNum 7
                // the text "第7首" gets the span 1 to 2.
                guessMusicCountSpannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFA459")),
                    guessMusicCountString.indexOf(guessMusicCount.toString()),
                    guessMusicCountString.indexOf(guessMusicCount.toString()) + guessMusicCount.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.guessMusicNumTextView)
                    .text = guessMusicCountSpannable
                val music = data.optJSONObject("music")

                // Returning here leaves the counters updated while the list, audio, musicId and
                // energy state keep their old values.
                if (null == music) return
                val answerArray = music.optJSONArray("answerList") ?: return

                // The default of -1 matches no index, so with no answerIndex no choice is marked
                // right.
                val rightAnswerIndex = music.optInt("answerIndex", -1)
                isOpenGuide = data.optInt("isOpenGuide", 0)

                musicDataList.clear()
                for (index in 0 until answerArray.length()) {
                    val answer = answerArray.optString(index)
                    // Every choice starts with its strike line hidden.
                    musicDataList.add(MusicData(answer, rightAnswerIndex == index, false))
                }

                adapter.notifyDataSetChanged()

                val musicUrl = music.optString("musicUrl")
                MusicHelper.updateRemoteMusic(mainActivity, musicUrl)
                // Audio starts at once only when the fragment is resumed and visible; otherwise
                // the next onResume starts it.
                if (isResumed && isVisible) {
                    MusicHelper.startRemoteMusic()
                }

                musicId = music.optInt("id")


                recoveryEnergyRestTime = data.optInt("recoveryEnergyRestTime")
                energyCountPerVideo = data.optInt("energyCountPerVideo")
                isEnergyFull = data.optInt("isEnergyFull")
                energyCount = data.optInt("energyCount")
                // When full, the running countdown is dropped and the label is fixed.
                if (isEnergyFull == 1) {
                    energyCountDownTimer?.cancel()
                    requireView().findViewById<TextView>(R.id.energyTextView)?.text = "已满"
                } else {
                    energyCountDownTimer?.cancel()
                    energyCountDownTimer = object :
                        CountDownTimer((recoveryEnergyRestTime * 1000).toLong(), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Worked format: 65000 ms left gives minutes 65000 / 60000 = 1 and
                            // seconds 5, padded to "1:05".
                            val second = (millisUntilFinished / 1000) % 60
                            requireView().findViewById<TextView>(R.id.energyTextView)?.text =
                                "${millisUntilFinished / 60000}:" +
                                        "${if (second < 10) 0 else ""}$second"
                        }

                        override fun onFinish() {
                            // Reloading when the countdown ends fetches the new energy state,
                            // which starts another countdown if energy is still not full.
                            refreshCurrentMusicInfo()
                        }
                    }
                    energyCountDownTimer?.start()
                }
                // Padded with spaces on both sides of the number.
                requireView().findViewById<TextView>(R.id.energyCountTextView)
                    ?.text = " $energyCount "

            }
        })
    }

    private fun startMusicPlay() {
        requireView().findViewById<LottieAnimationView>(R.id.musicPlayAnimationView)
            ?.playAnimation()
        MusicHelper.startRemoteMusic()
    }

    private fun stopMusicPlay() {
        requireView().findViewById<LottieAnimationView?>(R.id.musicPlayAnimationView)
            ?.pauseAnimation()
        MusicHelper.pauseRemoteMusic()
    }

    /**
     * Delivered on the main thread because refreshView ends up touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        refreshView()
    }

    /**
     * As an inner class it reads the fragment's list and fields directly, so notifyDataSetChanged
     * after refilling musicDataList is all it needs.
     */
    private inner class MusicAnswerAdapter : RecyclerView.Adapter<MusicAnswerAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val musicNameTextView: TextView = itemView.findViewById(R.id.musicNameTextView)
            val handImageView: ImageView = itemView.findViewById(R.id.handImageView)
            val removeLineView: View = itemView.findViewById(R.id.removeLineView)
        }

        //小手的动画
        private var handAnimator: ValueAnimator? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_music_answer, parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return musicDataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val musicData = musicDataList[position]

            // Each holder keeps its own hand animator in the tag, so a recycled holder stops its
            // old pulse before it is rebound.
            val oldAnim = holder.handImageView.tag
            if (oldAnim is ValueAnimator) {
                oldAnim.cancel()
            }
            //正确答案
            if (musicData.isRightAnswer && isOpenGuide == 1) {
                holder.handImageView.visibility = View.VISIBLE

                // Scales the hand from 1.0 to 1.2 and back, 600 ms each way, forever until
                // cancelled.
                handAnimator = ValueAnimator.ofFloat(1.0f, 1.2f)
                handAnimator?.repeatCount = ValueAnimator.INFINITE
                handAnimator?.repeatMode = ValueAnimator.REVERSE
                handAnimator?.duration = 600L
                handAnimator?.addUpdateListener { animator ->

                    holder.handImageView.scaleX = animator.animatedValue as Float

                    holder.handImageView.scaleY = animator.animatedValue as Float

                }
                handAnimator?.start()
                holder.handImageView.tag = handAnimator


            } else {
                holder.handImageView.visibility = View.INVISIBLE
            }
            holder.removeLineView.visibility = if (musicData.remove) View.VISIBLE else View.INVISIBLE
            holder.musicNameTextView.text = musicData.name

            // Reset on every bind because the selected background set after a click would
            // otherwise carry over to a recycled holder.
            holder.musicNameTextView.setBackgroundResource(R.drawable.bg_music_button_unselected1)
            holder.musicNameTextView.setOnClickListener {

                // This check uses the last energyCount from the server; the server's reply can
                // still reject the answer.
                if (energyCount <= 0) {
                    Toast.makeText(
                        mainActivity,
                        "能量已用完，过会再来猜歌吧~",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // Press feedback from 1.0 to 0.9 and back over 250 ms; the answer is only
                // submitted once this animation ends.
                ValueAnimator.ofFloat(
                    1.0f,
                    0.9f,
                    1.0f
                ).apply {
                    addUpdateListener { va ->
                        holder.musicNameTextView.scaleX = va.animatedValue as Float
                        holder.musicNameTextView.scaleY = va.animatedValue as Float
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {

                            // The selected background appears 60 ms after the press animation
                            // finishes.
                            holder.musicNameTextView.postDelayed({
                                holder.musicNameTextView.setBackgroundResource(R.drawable.bg_music_button_selected1)
                            }, 60L)


                            MusicRequestHelper.commitMusicAnswer(
                                musicId,
                                musicData.name,
                                TaskType.MUSIC.value,
                                TaskType.MUSIC.value,
                                object :
                                    BaseCallback() {
                                    override fun onResponseSucceed(resultData: ResultData) {
                                        val code = resultData.code
                                        // A non-zero code shows the server message and stops, with
                                        // no sound, analytics event or dialog.
                                        if (code != 0) {
                                            Toast.makeText(
                                                mainActivity,
                                                resultData.msg,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            return
                                        }

                                        val data = resultData.data as JSONObject
                                        val nextMusicUrl = data.optString("nextMusicUrl")
                                        // The next track's URL is loaded now but paused, and the
                                        // result sound is played through the separate right or
                                        // wrong call.
                                        MusicHelper.updateRemoteMusic(mainActivity, nextMusicUrl)
                                        MusicHelper.pauseRemoteMusic()

                                        val isRight = data.optInt("isRight")

                                        if (isRight == 1) {
                                            MusicHelper.startSelectRightMusic(mainActivity)
                                            HBAnalytics.logEvent(
                                                mainActivity, "music_selected", "music_selected",
                                                "right"
                                            )
                                        } else {
                                            MusicHelper.startSelectErrorMusic(mainActivity)
                                            HBAnalytics.logEvent(
                                                mainActivity, "music_selected", "music_selected",
                                                "wrong"
                                            )

                                        }
                                        // Closing the result dialog through its action reloads the
                                        // puzzle, which refills the list and restarts audio when
                                        // the fragment is resumed and visible.
                                        GuessMusicAlert(mainActivity, isRight == 1).apply {
                                            actionListener = {
                                                refreshCurrentMusicInfo()
                                            }
                                        }.show()
                                    }
                                })
                        }
                    })
                    duration = 250L
                }.start()
            }
        }

        /**
         * Cancels the most recently created hand animator; called from onDestroyView.
         */
        fun release() {
            handAnimator?.cancel()
        }

    }

    /**
     * remove controls whether the strike line over the choice is visible; name is also the text
     * submitted as the answer.
     */
    private data class MusicData(
        val name: String,
        val isRightAnswer: Boolean,
        var remove: Boolean
    )
}
