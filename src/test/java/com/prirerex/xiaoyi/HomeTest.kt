/*
 * Robolectric tests cover the home feed against the stub backend: its sections, the screens its
 * entries open, daily sign-in, the message centre, the invitation code, failures on token or
 * network, and pull to refresh. Text is collected only from VISIBLE views, and the main looper is
 * idled briefly before each read. `tap` climbs from a text view to the nearest clickable ancestor,
 * as a finger press would. The class-level tall screen lets more of the feed lay out at once.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.SchoolDetailsActivity
import com.prirerex.xiaoyi.ui.activity.home.ActActivity
import com.prirerex.xiaoyi.ui.activity.home.ClassRoomActivity
import com.prirerex.xiaoyi.ui.activity.home.MsgActivity
import com.prirerex.xiaoyi.ui.activity.home.NoticeActivity
import com.prirerex.xiaoyi.ui.activity.home.SignInActivity
import com.prirerex.xiaoyi.ui.activity.mine.InvCodeActivity
import com.prirerex.xiaoyi.ui.activity.pharmacy.CheckMerchantActivity
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate

@Config(qualifiers = "w600dp-h2000dp")
class HomeTest : AppTest() {
    /**
     * A view that is not VISIBLE drops out together with its whole subtree, so text inside hidden
     * containers never counts.
     */
    private fun View.views(): List<View> = if (visibility != View.VISIBLE) emptyList()
    else listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    private fun Activity.texts(): List<String> {
        // Idling for 50 ms first lets pending posts run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // QMUIQQFaceView is not a TextView, so its text is read separately.
        return window.decorView.views().mapNotNull { ((it as? TextView)?.text ?: (it as? QMUIQQFaceView)?.text)?.toString() }
    }

    /**
     * Polls until every string given is a substring of some visible text.
     */
    private fun Activity.shows(vararg t: String) = idleUntil { texts().let { s -> t.all { x -> s.any { it.contains(x) } } } }

    /** Taps the nth view showing exactly [text], as a finger does: the nearest clickable view around it. */
    private fun Activity.tap(text: String, nth: Int = 0) {
        // Called only for its idling side effect.
        texts()
        // Needs an exact text match. The call throws if there are fewer than `nth + 1` matches.
        var v: View = window.decorView.views().filter { (it as? TextView)?.text?.toString() == text }[nth]
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Returns once the three section headings are visible.
     */
    private fun home() = launch<MainActivity>().apply { shows("最新活动", "医学课堂", "推荐商品") }

    @Test
    fun homeFeedShowsEverySection() {
        val main = home()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        // Calling `texts()` inside the poll advances the looper each time. The banner lives in the
        // first row.
        idleUntil { main.texts(); recycler.getChildAt(0)?.findViewById<Banner>(R.id.banner) != null }
        val banner = recycler.getChildAt(0).findViewById<Banner>(R.id.banner)
        // The banner's first child is its ViewPager, which holds three pages.
        assertEquals(3, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        // The notice titles are joined with line breaks and shown in one text view.
        main.shows("邀请", "诊室", "咨询", "转诊", "处方", "平台问诊服务时间调整通知\n处方审核规范更新\n医生实名认证提醒",
            "基层医生培训计划", "阅读量210", "慢性咳嗽的规范诊治", "清热感冒颗粒", "胃黏膜保护咀嚼片")
        assertFalse(main.texts().contains("血常规检查"))
    }

    @Test
    fun openHomeItems() {
        val main = home()
        main.tap("更多")
        val acts = next<ActActivity>(main).apply { shows("最新活动", "社区义诊进万家", "阅读量356") }
        acts.tap("儿童哮喘关爱行动")
        val page = next<H5UrlActivity>(acts)
        page.shows("活动详情")
        val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Fetches the page loaded into the WebView over HTTP and checks the page body, not the
        // view.
        assertTrue(URL(url).readText().contains("为哮喘患儿提供随访服务"))
        main.tap("社区义诊进万家")
        // Tapping an activity on the home screen passes its id as an extra. A missing extra would
        // read as 0.
        assertEquals(1, shadowOf(main).nextStartedActivity.getIntExtra("id", 0))

        // The second "更多" belongs to the course section.
        main.tap("更多", 1)
        val courses = next<ClassRoomActivity>(main).apply { shows("功能性胃肠病的识别") }
        courses.tap("高血压患者的长期管理")
        next<SchoolDetailsActivity>(courses).shows("课程详情", "高血压患者的长期管理")
        main.tap("慢性咳嗽的规范诊治")
        next<SchoolDetailsActivity>(main).shows("慢性咳嗽的规范诊治")

        main.tap("清热感冒颗粒")
        next<CheckMerchantActivity>(main).shows("选择商家", "城东康宁药房", "库存120", "滨江惠民药房", "库存45")
    }

    /** Course 3's newest comment has no stars; on a small screen the rated ones below reuse its row. */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    fun scrolledCommentRowsShowTheirStars() {
        val rv = launch<SchoolDetailsActivity> { putExtra("id", 3) }.findViewById<RecyclerView>(R.id.recycler)
        // Course 3 has seven comments.
        idleUntil { rv.adapter?.itemCount == 7 }
        val stars = (0 until 7).map { i ->
            rv.scrollToPosition(i)
            idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
            // `isShown` also checks ancestors. Each row is scrolled into view and bound before it
            // is read.
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.ll_star).isShown
        }
        // Only the first row hides its stars, so a recycled row must restore visibility.
        assertEquals(listOf(false) + List(6) { true }, stars)
    }

    @Test
    fun dailySignInOncePerDay() {
        val main = home()
        main.tap("签到")
        // The count starts at two days. Signing in raises it to three and shows today's date in
        // ISO form.
        val sign = next<SignInActivity>(main).apply { shows("累计签到2天") }
        sign.findViewById<View>(R.id.btn).performClick()
        sign.shows("累计签到3天", LocalDate.now().toString())
        assertEquals("签到成功", toast())
        // Waiting a second lets the second tap get past any debounce, so it reaches the
        // already-signed check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sign.findViewById<View>(R.id.btn).performClick()
        idleUntil { toast() == "今日已签到" }
        sign.shows("累计签到3天")
    }

    @Test
    fun messageCentreAndSystemNotices() {
        val main = home()
        main.findViewById<View>(R.id.msgIv).performClick()
        val msg = next<MsgActivity>(main).apply { shows("消息中心", "系统消息", "预约消息", "咨询消息", "交易物流", "健康预警", "团队会诊") }
        msg.tap("系统消息")
        next<NoticeActivity>(msg).shows("平台问诊服务时间调整通知", "请在24小时内完成处方审核", "2025-01-08 09:00:00")
    }

    @Test
    fun invitationCodeFromMeTabAndHomeMenu() {
        val main = home()
        main.findViewById<View>(R.id.tab_me).performClick()
        idleUntil { main.findViewById<TextView>(R.id.user_name).text.isNotEmpty() }
        main.findViewById<View>(R.id.QRCodeIv).performClick()
        // `peek` leaves the started intent in place, so `next` can still take it.
        assertTrue(shadowOf(main).peekNextStartedActivity().getStringExtra("qrUrl")!!.endsWith("qr_1001.png"))
        next<InvCodeActivity>(main).shows("邀请码：DR1001")

        main.findViewById<View>(R.id.tab_home).performClick()
        main.tap("邀请")
        // The home-menu path starts the screen with no extras at all, yet the same code is shown.
        assertNull(shadowOf(main).peekNextStartedActivity().extras)
        next<InvCodeActivity>(main).shows("邀请码：DR1001")
    }

    @Test
    fun unknownTokenShowsServerMsg() {
        // The token is written before launch, so the first load runs with it.
        MMKV.defaultMMKV().encode("SP_KEY_TOKEN", "no-such-token")
        val main = launch<MainActivity>().apply { shows("加载失败，点击重试") }
        assertEquals("登录已过期，请重新登录", toast())
        assertFalse(main.texts().contains("最新活动"))
    }

    @Test
    fun serverDownShowsErrorPageAndRetryReloads() {
        // The server stops before launch, so the first load fails. After the restart, tapping the
        // retry text reloads the feed.
        server.stop()
        val main = launch<MainActivity>().apply { shows("加载失败，点击重试") }
        assertEquals("网络连接失败，请检查网络", toast())
        restartBackend()
        main.tap("加载失败，点击重试")
        main.shows("最新活动", "推荐商品")
    }

    @Test
    fun pullToRefreshReloadsSections() {
        val main = home()
        // The backend restarts with data in which one activity title is replaced. The path is
        // relative to the working directory.
        restartBackend(File("stubs/server/data.json").readText().replace("社区义诊进万家", "社区义诊再出发"))
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The parent is saved to confirm the refresh layout is not moved to another parent while
        // reloading.
        val wrapper = refresh.parent
        refresh.autoRefresh()
        main.shows("社区义诊再出发", "医学课堂", "推荐商品")
        // Waits until the refresh has fully ended.
        idleUntil { main.texts().isNotEmpty() && refresh.state == RefreshState.None }
        assertFalse(main.texts().contains("社区义诊进万家"))
        // A single heading shows the sections were replaced, not added a second time.
        assertEquals(1, main.texts().count { it == "最新活动" })
        assertEquals(wrapper, refresh.parent)
    }
}
