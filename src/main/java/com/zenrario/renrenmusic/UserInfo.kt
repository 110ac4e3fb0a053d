/*
 * Holds one user's profile, coin and cash balances and display texts as a value that Gson fills
 * from JSON and that can be passed in a Parcel. The coin and cash balances sit in private
 * constructor properties and are exposed through totalCoins and totalCash, whose setters also post
 * a change event on the default EventBus. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order, which is the constructor's parameter order.
 */
package com.zenrario.renrenmusic

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.zenrario.renrenmusic.common.UserCashChangedEvent
import com.zenrario.renrenmusic.common.UserCoinsChangedEvent

import org.greenrobot.eventbus.EventBus

data class UserInfo(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("avatar")
        var avatar: String = "",
        @SerializedName("nickname")
        var nickName: String = "",
        @SerializedName("invitation_code")
        val invitationCode: String = "",

        @SerializedName("userTotalCoins")
        private var userTotalCoins: Int = 0,
        @SerializedName("coinsToMoneyExchangeRate")
        val coinsToMoneyExchangeRate: Int = 0,
        @SerializedName("userTotalCash")
        private var userTotalCash: String = "0",

        @SerializedName("title1")
        var title1: String = "0",
        @SerializedName("title2")
        var title2: String = "0",
        @SerializedName("description1")
        var description1: String = "0",
        @SerializedName("description2")
        var description2: String = "0",

        @SerializedName("oneMusicIncreaseBonusRate")
        var oneMusicIncreaseBonusRate: String = "",
        @SerializedName("totalMusicIncreaseBonusRate")
        var totalMusicIncreaseBonusRate: String = ""
) : Parcelable {
    var totalCoins: Int
        get() = userTotalCoins
        set(value) {
            // The field is assigned before the event is posted, so a subscriber that reads
            // totalCoins sees the new value.
            userTotalCoins = value
            // Only writes through this setter post the event. Gson, the constructor and
            // createFromParcel set the backing field without calling it.
            EventBus.getDefault().post(UserCoinsChangedEvent())
        }

    /**
     * Cash is stored and exposed as a String and is never parsed here, so its format is whatever
     * the server or caller supplies.
     */
    var totalCash: String
        get() = userTotalCash
        set(value) {
            userTotalCash = value
            // Posted after assignment, so subscribers reading totalCash get the updated value.
            EventBus.getDefault().post(UserCashChangedEvent())
        }

    /**
     * Writes the private backing fields directly, so no change events fire; reordering any line
     * here without changing createFromParcel to match shifts every later value into the wrong
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(avatar)
        parcel.writeString(nickName)
        parcel.writeString(invitationCode)
        parcel.writeInt(userTotalCoins)
        parcel.writeInt(coinsToMoneyExchangeRate)
        parcel.writeString(userTotalCash)
        parcel.writeString(title1)
        parcel.writeString(title2)
        parcel.writeString(description1)
        parcel.writeString(description2)
        parcel.writeString(oneMusicIncreaseBonusRate)
        parcel.writeString(totalMusicIncreaseBonusRate)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        /**
         * Reads values by position into the constructor; the !! checks hold because writeToParcel
         * writes only non-null String properties.
         */
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        /**
         * Returns an all-null array for the Parcel framework to fill.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
