/*
 * Runs a word-card pager that ends in a slide-to-unlock. Touch events become a drag along one
 * axis, and the drag moves the three cards and the lock images by hand. When the finger lifts,
 * release() decides the outcome, updates the planner and starts a Scroller animation.
 * computeScroll() plays that animation frame by frame until the front card is back at (baseX,
 * baseY). The touch handlers share downX/downY, activePointerId and dragMode, and dragMode stays
 * fixed from the moment the slop is crossed until the card settles. dispatchDraw checks vertical
 * drags against the thresholds for OnSlideListener, and ReviewPlanner supplies the words and the
 * index that drives the dot row.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ReviewPlanner;
import com.valbelix.beidanci.util.AppStartup;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts three cards that slide as one strip: prevCard sits one screen width left of frontCard and
 * backCard one screen width right. Horizontal drags page between words, and past the last word the
 * same drag unlocks. Vertical drags past topThreshold or bottomThreshold remove the word or toggle
 * its note flag.
 */
public class ScreenView extends ViewGroup {
	/**
	 * Every vibrate call passes repeat index -1, so the pattern plays once: a 20 ms wait, then one
	 * 20 ms pulse.
	 */
	public static final long[] VIBRATE_PATTERN = new long[]{20L, 20L};
	/**
	 * Holds one dot per word plus one extra. refresh and switchCards set the count to the word
	 * count plus one, and onDrag selects the extra dot (index + 1) while the unlock position is
	 * reached.
	 */
	public DotSwitchView dotSwitchView;		// 卡片切换的圆点

	private Context context;
	/**
	 * Source of prevWord, currentWord, nextWord, the current index and hasPrev/hasNext; every card
	 * placement and every release outcome reads it.
	 */
	private ReviewPlanner wordManager;	// 卡片管理器
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度
	private ImageView lockImage; // 解锁未展开图像
	private ImageView unlockImage; // 解锁展开图像
	private int lockWidth; // 展开图像的宽度
	private Scroller scroller; // 滑动控制器
	private Vibrator vibrator;

	private CardView prevCard; // 左侧卡片
	private CardView frontCard; // 当前卡片
	private CardView backCard; // 右侧卡片
	 float downX; // 手指按下时的x位置
	 float downY; // 手指按下时的y位置
	private int touchSlop; // 滑动辨识系数
	/**
	 * -1 means no pointer is tracked. It is set on every down, cleared on up and cancel, and moved
	 * to the remaining finger by handlePointerUp.
	 */
	private int activePointerId = -1;
	 public boolean dragging = false; // 是否正在拖动
	 OnUnlockListener unlockListener;
	/**
	 * Becomes 1 or 2 once a move passes touchSlop, by whichever axis moved further, with ties
	 * going horizontal. It returns to 3 when computeScroll sees the card settle, or when release
	 * finds a tap that did not move the card.
	 */
	private int dragMode = 3; // 拖动模式 1上下 2左右 3未知

	/**
	 * Stay -1 until onMeasure copies the front card's measured size.
	 */
	int cardWidth = -1; // 卡片宽度
	int cardHeight = -1; // 卡片高度
	/**
	 * baseX is only ever 0. onMeasure sets baseY so the card is centred vertically and then
	 * shifted 40 dp down.
	 */
	int baseX; // 当前卡片初始X坐标
	int baseY; // 当前卡片初始Y坐标
	/**
	 * Value 5 is never used. Mode 4 also makes onTouchEvent swallow every event until
	 * computeScroll sets 3 once the flip settles; an upward flip that unlocks leaves it at 4.
	 */
	private int flipMode = 6; // 翻页模式 1向前 2向后 3回弹 4向上翻页 6初始
	/**
	 * Front card top at the moment an upward flip was released; computeScroll uses it so the
	 * removed card rises from where the finger let go.
	 */
	private int flipStartY = 0; // 开始向上翻页时的y位置

	private static final Interpolator SCROLL_INTERPOLATOR = new ScrollInterpolator();
	/**
	 * True from the end of release until computeScroll finds the front card back at rest. While it
	 * is true, onInterceptTouchEvent claims a new down so onTouchEvent can abort the animation,
	 * and it skips slop checks on moves.
	 */
	boolean scrolling = false; // 卡片回弹中

	/**
	 * Both are compared with frontCard.getTop(): above topThreshold means remove the word, below
	 * bottomThreshold means toggle its note flag. On a 1920 px screen they are 60 and 640.
	 */
	int topThreshold; // 顶部界限
	int bottomThreshold; // 底部界限

	OnSlideListener slideListener;
	
	/**
	 * Keeps onDrag from vibrating more than once while the card stays past the unlock line.
	 * ACTION_UP clears it before release, which judges the position on its own.
	 */
	boolean unlocked = false;	// 解锁状态
	/**
	 * Mirrors currentWord.level == 1 and is passed to OnSlideListener's bottom-threshold calls; it
	 * is left unchanged when there is no current word.
	 */
	boolean currentChecked = false;	// 当前卡片是否收藏
	
	public ScreenView(Context context) {
		super(context);
		init(context);
	}

	public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The planner must exist before refresh(true) runs at the end, and all three cards must
	 * already be created because updateCardData writes into each of them.
	 */
	private void init(Context context) {
		this.context = context;
		// 读取单词卡片
		wordManager = new ReviewPlanner(this.context);
		scroller = new Scroller(this.context, SCROLL_INTERPOLATOR);
		final ViewConfiguration configuration = ViewConfiguration.get(this.context);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(
				configuration);
		// Replaces the scaled paging slop read just above, so a move of 4 px on either axis is
		// enough to pick a drag direction.
		touchSlop = 4;
		// 获取屏幕分辨率
		screenWidth = AppUtils.getScreenWidth(this.context);
		screenHeight = AppUtils.getScreenHeight(this.context);
		// 获取界限
		topThreshold = screenHeight / 32;
		bottomThreshold = screenHeight / 3;
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		// 创建dotSwitchView
		dotSwitchView = new DotSwitchView(this.context);
		// 创建单词卡
		frontCard = new CardView(this.context);
		backCard = new CardView(this.context);
		prevCard = new CardView(this.context);
		// 解锁图像
		lockImage = new ImageView(this.context);
		unlockImage = new ImageView(this.context);
		lockImage.setImageResource(R.drawable.lock_1);
		unlockImage.setImageResource(R.drawable.lock_2);
		unlockImage.setVisibility(View.INVISIBLE);
		// 将view加入视图
		addView(lockImage);
		addView(unlockImage);
		addView(dotSwitchView);
		addView(frontCard);
		addView(backCard);
		addView(prevCard);
		// 初始刷新界面
		refresh(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(lockImage, widthMeasureSpec, heightMeasureSpec);
		measureChild(unlockImage, widthMeasureSpec, heightMeasureSpec);
		measureChild(dotSwitchView, widthMeasureSpec, heightMeasureSpec);
		measureChild(frontCard, widthMeasureSpec, heightMeasureSpec);
		measureChild(backCard, widthMeasureSpec, heightMeasureSpec);
		measureChild(prevCard, widthMeasureSpec, heightMeasureSpec);
		// The cards are measured with this view's own specs, and their size and the resting slot
		// derived from it feed every layout call. Example: a measured height of 1800 and a card
		// height of 1000 give baseY = 400 px plus 40 dp.
		cardHeight = frontCard.getMeasuredHeight();
		cardWidth = frontCard.getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
		baseX = 0;
		baseY = (measuredHeight - cardHeight) / 2
				+ AppUtils.dipToPx(getContext(), 40.0F);
		// lockWidth sets how far the lock slides and the 2 * lockWidth distance a horizontal
		// release must pass to flip or unlock.
		lockWidth = lockImage.getMeasuredWidth();
	}

	int measuredWidth;
	int measuredHeight;

	/**
	 * Skipped while dragging, so a layout pass requested mid-gesture cannot pull the hand-placed
	 * cards back. The lock starts just past the right edge, and the open-lock image sits flush
	 * inside that edge. The dot row is centred, with its bottom one twelfth of the height above
	 * the bottom.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 如果在拖动中，不进行重绘
		if (!dragging) {
			// 初始时，锁的位置在屏幕右侧
			int lockTop = measuredHeight - screenHeight / 2 
					- lockImage.getHeight() / 2;
			lockImage.layout(screenWidth, lockTop, screenWidth + lockWidth,
					lockTop + lockImage.getMeasuredHeight());
			unlockImage.layout(screenWidth - lockWidth, lockTop, screenWidth,
					lockTop + unlockImage.getMeasuredHeight());
			int switchBarLeft = (measuredWidth - dotSwitchView.getMeasuredWidth()) / 2;
			dotSwitchView.layout(switchBarLeft, 
					measuredHeight - dotSwitchView.getMeasuredHeight() - measuredHeight / 12, 
					switchBarLeft + dotSwitchView.getMeasuredWidth(), 
					measuredHeight - measuredHeight / 12);
			Logger.logInfo(ScreenView.class.getSimpleName(), "========onLayout========");
			layoutCards();
		}
	}
	
	/**
	 * 布局卡片
	 */
	private void layoutCards() {
		// Modes 1 to 3 keep the front card where it is and put each neighbour one screen width
		// away, or at its resting slot when there is no word on that side. Mode 6 puts all three
		// cards at rest. Mode 4 parks the front card off to the right and leaves the back card at
		// its current top.
		switch (flipMode) {
		case 1: // 向右划
		case 2: // 向左划
		case 3: // 回弹
			// 根据坐标位置决定各卡片的位置
			int current = frontCard.getLeft();
			frontCard.layout(current, baseY, current + cardWidth, baseY
					+ cardHeight);
			if (wordManager.hasPrev()) {
				prevCard.layout(-screenWidth + current, baseY, -screenWidth
						+ current + cardWidth, baseY + cardHeight);
			} else {
				prevCard.layout(-screenWidth + baseX, baseY, -screenWidth + baseX
						+ cardWidth, baseY + cardHeight);
			}
			if (wordManager.hasNext()) {
				backCard.layout(screenWidth + current, baseY, current
						+ screenWidth + cardWidth, baseY + cardHeight);
			} else {
				backCard.layout(screenWidth + baseX, baseY, screenWidth + baseX
						+ cardWidth, baseY + cardHeight);
			}
			break;
		case 6: // 初始
			frontCard.layout(baseX, baseY, baseX + cardWidth, baseY + cardHeight);
			prevCard.layout(-screenWidth + baseX, baseY, -screenWidth + baseX
					+ cardWidth, baseY + cardHeight);
			backCard.layout(screenWidth + baseX, baseY, screenWidth + baseX
					+ cardWidth, baseY + cardHeight);
			break;

		case 4: // 上翻
			// 翻页计算
			prevCard.layout(-screenWidth + baseX, baseY, -screenWidth + baseX
					+ cardWidth, baseY + cardHeight);
			frontCard.layout(screenWidth + baseX, baseY, screenWidth + baseX
					+ cardWidth, baseY + cardHeight);
			int backCardTop = backCard.getTop();
			backCard.layout(baseX, backCardTop, baseX + cardWidth, backCardTop
					+ cardHeight);
			break;
		}
	}

	/**
	 * 界面刷新
	 * 
	 * @param restore
	 *            是否获取上次学到的位置
	 */
	public void refresh(boolean restore) {
		// With restore true, the dot count is rebuilt from the word list and the planner's index
		// is selected. With false, the planner runs loadCurrent and dot 0 is selected without
		// changing the count. Both paths end by reloading the three cards.
		if (restore) {
			dotSwitchView.setDotNum(wordManager.getWords().size() + 1);
			dotSwitchView.setCurrent(wordManager.getIndex());
		} else {
			wordManager.loadCurrent();
			dotSwitchView.setCurrent(0);
		}
		updateCardData();
	}

	/**
	 * 更新卡片上要显示的信息
	 */
	public void updateCardData() {
		frontCard.setData(wordManager.currentWord);
		backCard.setData(wordManager.nextWord);
		prevCard.setData(wordManager.prevWord);
		if(wordManager.currentWord != null)
			currentChecked = wordManager.currentWord.level == 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The gesture is only stolen once it becomes a drag, so events that never pass the slop
		// stay with the child views.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_DOWN");
				// Remember location of down touch
				downX = ev.getX();
				downY = ev.getY();
				// Save the ID of this pointer
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				// During a settle animation the new gesture is claimed at once, so that
				// onTouchEvent's down handling can abort the scroller.
				if(scrolling)
					return true;
				break;
			case MotionEvent.ACTION_CANCEL:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_CANCEL");
				activePointerId = -1;
				return false;
			case MotionEvent.ACTION_POINTER_UP:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_POINTER_UP");
				handlePointerUp(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_POINTER_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_UP");
				// Forget everything about this touch
				activePointerId = -1;
				return false;
			case MotionEvent.ACTION_MOVE:
				Logger.logDebug("onInterceptTouchEvent", "ACTION_MOVE");
				final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
						activePointerId);
				if (activePointerId != -1 && !scrolling) {
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					final float xDiff = Math.abs(x - downX);
					final float y = MotionEventCompat.getY(ev, pointerIndex);
					final float yDiff = Math.abs(y - downY);
					Logger.logDebug("ScreenView", "xOffset=" + xDiff + ",yOffset=" + yDiff + ",mTouchSlop=" + touchSlop);
					// Example: with touchSlop 4, a move of 6 px right and 3 px down picks
					// horizontal mode 2. Because the down point is reset to here, the onDrag call
					// below moves the card by zero but refreshes the lock state. Later moves go to
					// onTouchEvent.
					if (xDiff >= touchSlop || yDiff >= touchSlop) {
						if(xDiff >= yDiff) {
							dragMode = 2;
						} else {
							dragMode = 1;
						}
						downX = x;
						downY = y;
						onDrag(x, y);
						dragging = true;
						return true;
					}
				}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While flipMode is 4, every touch is consumed and ignored; computeScroll resets it once
		// the flip settles.
		if (flipMode == 4) {
			return true;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Logger.logInfo("onTouchEvent", "ACTION_DOWN");
			// A down that reaches here sets dragging itself, which also stops onLayout from
			// resetting the cards. The interpretation shows only while a finger is down and is
			// hidden again on ACTION_UP.
			dragging = true;
			// 记录按下的初始位置
			downX = event.getX();
			downY = event.getY();
			// 保存此pointerID
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			// 取消圆点的切换
			dotSwitchView.cancelSwitch();
			frontCard.setInterpretationVisible(true);
			lockImage.setVisibility(View.VISIBLE);
			scrolling = false;
			// Stopping the scroller leaves the cards where the animation had them, and the new
			// drag continues from there.
			if (!scroller.isFinished())
				scroller.abortAnimation();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			Logger.logInfo("onTouchEvent", "ACTION_POINTER_DOWN");
			final int index = MotionEventCompat.getActionIndex(event);
			final float x = MotionEventCompat.getX(event, index);
			final float y = MotionEventCompat.getY(event, index);

			// Remember where we started (for dragging)
			downX = x;
			downY = y;
			// Save the ID of this pointer (for dragging)
			activePointerId = MotionEventCompat.getPointerId(event, index);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Logger.logInfo("onTouchEvent", "ACTION_MOVE");
			final int pointerIndex = MotionEventCompat.findPointerIndex(event,
					activePointerId);
			// 滑动的位移
			final float x = MotionEventCompat.getX(event, pointerIndex);
			final float y = MotionEventCompat.getY(event, pointerIndex);
			if (!dragging) {
				break;
			}
			// While the direction is still unknown, this move only picks it and resets the down
			// point; the card starts moving on the next move event.
			if(dragMode == 3) {
				Logger.logDebug("ScreenView", "unknown");
				final float xDiff = Math.abs(x - downX);
				final float yDiff = Math.abs(y - downY);
				if (xDiff >= touchSlop || yDiff >= touchSlop) {
					if(xDiff >= yDiff) {
						dragMode = 2;
					} else {
						dragMode = 1;
					}
					downX = x;
					downY = y;
				}
				break;
			}
			Logger.logDebug("ScreenView", "drag mode = " + dragMode);
			onDrag(x, y);
			break;
		}
		case MotionEvent.ACTION_UP:
			Logger.logInfo("onTouchEvent", "ACTION_UP");
			frontCard.setInterpretationVisible(false);
			activePointerId = -1;
			// unlocked is cleared before release, which decides the outcome from the card's
			// position alone.
			dragging = false;
			unlocked = false;
			release();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Logger.logInfo("onTouchEvent", "ACTION_POINTER_UP");
			handlePointerUp(event);

			// At this point we have re-assigned the active pointer, so we need to
			// grab the
			// value of the position for the active pointer.
			final int index = MotionEventCompat.findPointerIndex(event, activePointerId);
			final float x = MotionEventCompat.getX(event, index);
			final float y = MotionEventCompat.getY(event, index);

			// Remember where we started (for dragging)
			downX = x;
			downY = y;
			break;

		}
		// Every handled event asks for a new frame, so dispatchDraw rechecks the thresholds.
		// Returning true keeps the rest of the gesture coming here.
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	/**
	 * Keeps a multi-finger drag from jumping. When the tracked finger lifts, tracking moves to the
	 * other of the first two pointers, and the down point becomes that finger's position.
	 */
	private void handlePointerUp(final MotionEvent event) {
		// ACTION_POINTER_UP: a non-primary pointer has just gone up
		// 分析离开屏幕的哪个手指，是否是按下时记录的手指
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new active pointer
			// and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			downX = MotionEventCompat.getX(event, newPointerIndex);
			downY = MotionEventCompat.getY(event, newPointerIndex);
			activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
		}
	}

	/**
	 * Moves the cards by the distance since the previous event, not since the first touch, because
	 * downX/downY advance on every call.
	 */
	private void onDrag(float x, float y) {
		float offsetX = x - downX;
		float offsetY = y - downY;
		downX = x;
		downY = y;

		// 手指左右拖动过程中
		if(dragMode == 2) {
			// 更新坐标
			int left = (int) (offsetX + frontCard.getLeft());
			// 当前卡片
			frontCard.layout(left, baseY, left + cardWidth, baseY + cardHeight);
			if (wordManager.hasNext()) {
				backCard.layout(left + screenWidth, baseY, left + cardWidth
						+ screenWidth, baseY + cardHeight);
			} else {
				// 右侧卡片保持原位
				backCard.layout(baseX + screenWidth, baseY, baseX + cardWidth
						+ screenWidth, baseY + cardHeight);
				// 更新锁的坐标
				if (left <= 0) {
					// Past the last word, the lock follows the card at half speed and stops once
					// fully on screen. With lockWidth 100: left 0 gives lockLeft 100, still off
					// screen; left -100 gives 50, half shown; left -300 gives -50, clamped to 0,
					// flush with the right edge.
					int lockLeft = baseX + (left - baseX) / 2 + lockWidth;
					if (lockLeft <= 0)
						lockLeft = 0;
					lockImage.layout(lockLeft + screenWidth - lockWidth,
							lockImage.getTop(), lockLeft + screenWidth,
							lockImage.getBottom());
				}
			}
			// 左侧卡片
			if (wordManager.hasPrev()) {
				prevCard.layout(left - screenWidth, baseY, left + cardWidth
						- screenWidth, baseY + cardHeight);
			} else {
				prevCard.layout(baseX - screenWidth, baseY, baseX + cardWidth
						- screenWidth, baseY + cardHeight);
			}

			// 更新界面状态
			if (left <= baseX - lockWidth * 2 && !wordManager.hasNext()) {
				if (!unlocked) {
					if(PrefUtils.getBoolean(context, "vibrator", true)) {
						vibrator.vibrate(VIBRATE_PATTERN, -1);
					}
					lockImage.setVisibility(View.INVISIBLE);
					unlockImage.setVisibility(View.VISIBLE);
					unlocked = true;
					dotSwitchView.setCurrent(wordManager.getIndex() + 1);
				}
			} else {
				lockImage.setVisibility(View.VISIBLE);
				unlockImage.setVisibility(View.INVISIBLE);
				unlocked = false;
				dotSwitchView.setCurrent(wordManager.getIndex());
			}
			
		} else if(dragMode == 1){
			// A vertical drag moves only the front card, with no bound on its top.
			int top = (int) (offsetY + frontCard.getTop());
			frontCard.layout(baseX, top, baseX + cardWidth, top + cardHeight);
		}
	}

	boolean topThresholdReached = false;
	boolean bottomThresholdReached = false;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 屏幕逻辑
		if (dragMode == 1 && slideListener != null) {
			// 到达上界限
			if (!topThresholdReached && frontCard.getTop() < topThreshold) {
				topThresholdReached = true;
				slideListener.onTopThresholdEnter();
				if(PrefUtils.getBoolean(context, "vibrator", true))
					vibrator.vibrate(VIBRATE_PATTERN, -1);
			}
			// 出了上界限
			if (topThresholdReached && frontCard.getTop() > topThreshold) {
				topThresholdReached = false;
				slideListener.onTopThresholdExit();
			}
			// 到达下界限
			if (!bottomThresholdReached && frontCard.getTop() > bottomThreshold) {
				bottomThresholdReached = true;
				slideListener.onBottomThresholdEnter(currentChecked);
				if(PrefUtils.getBoolean(context, "vibrator", true))
					vibrator.vibrate(VIBRATE_PATTERN, -1);
			}
			// 出了下界限
			if (bottomThresholdReached && frontCard.getTop() < bottomThreshold) {
				bottomThresholdReached = false;
				slideListener.onBottomThresholdExit(currentChecked);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The animation ends when the front card sits exactly at (baseX, baseY), not when the
		// scroller reports finished. At that point both modes return to 3 and the cards are
		// reloaded from the planner.
		if (scrolling) {
			scroller.computeScrollOffset();
			// 回到初始位置
			if (frontCard.getLeft() == baseX && frontCard.getTop() == baseY) {
				scroller.abortAnimation();
				scrolling = false;
				flipMode = 3;
				dragMode = 3;
				updateCardData();
			} else {
				// A vertical spring-back moves only the front card along y; every other case
				// scrolls along x.
				if(flipMode == 3 && dragMode == 1) {
					int y = scroller.getCurrY();
					frontCard.layout(baseX, y, baseX + cardWidth, y + cardHeight);
				} else {
					// 当前位置
					int x = scroller.getCurrX();
					switch (flipMode) {
					case 1: // 向右拉
					case 2: // 向左拉
						layoutCardsAt(x);
						break;
					case 3: // 回归
						frontCard.layout(x, baseY, x + cardWidth, baseY + cardHeight);
						if (wordManager.hasNext()) {
							backCard.layout(x + screenWidth, baseY, x + cardWidth
									+ screenWidth, baseY + cardHeight);
						} else {
	
							// With no next word, the lock slides back at half the card's speed: x
							// = -200 puts it at screenWidth - 100.
							int lockLeft = screenWidth + (x - baseX) / 2;
							lockImage.layout(lockLeft, lockImage.getTop(), lockLeft
									+ lockWidth, lockImage.getBottom());
						}
						if (wordManager.hasPrev()) {
							prevCard.layout(x - screenWidth, baseY, x + cardWidth
									- screenWidth, baseY + cardHeight);
						}
						break;
	
					case 4: // 向上翻页
						// 根据滑动距离计算效果即可
						frontCard.layout(x, baseY, x + cardWidth, baseY + cardHeight);
						prevCard.layout(baseX - screenWidth, baseY, baseX - screenWidth
								+ cardWidth, baseY + cardHeight);
						// The new front card slides in from screenWidth to baseX while the removed
						// card's top follows x linearly. Example: cardHeight 1000, flipStartY 50,
						// screenWidth 1080: x = 1080 gives 50, x = 540 gives -475, x = 0 gives
						// -1000, fully above the top.
						int y = (cardHeight + flipStartY) * (x - baseX)
								/ screenWidth - cardHeight;
						backCard.layout(baseX, y, baseX + cardWidth, y + cardHeight);
						break;
					}
				}
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}

	/**
	 * Decides what a finished drag does, updates the planner and cards, then starts a 600 ms
	 * scroll back to rest. flipMode 3 is the default, so a drag that reaches no threshold just
	 * springs back.
	 */
	public void release() {
		if (dragMode == 3)
			return;
		int left = frontCard.getLeft();
		int top = frontCard.getTop();
		// A tap with no movement is left as is, with no scroll started; the next touch finds its
		// direction afresh.
		if (left == baseX && top == baseY) {
			dragMode = 3;
			return;
		}
		flipMode = 3;
		if(dragMode == 2) {
			// 判断是前翻还是后翻
			if (left <= baseX - lockWidth * 2) {
				// 不是最后一张卡片时翻到下一张
				if (wordManager.hasNext()) {
					if (left <= lockWidth * -2 + baseX) {
						flipMode = 1;
						switchCards(flipMode);
					}
				} else { // 解锁
					// Saves the study position before leaving, so the next changeCiku(true) can
					// resume from it.
					if (wordManager.currentWord != null) {
						// 记录上次学习的位置
						PrefUtils.putInt(context,
								"offset_everyday",
								wordManager.dayIndex);
						PrefUtils.putInt(context,
								"today_id",
								wordManager.currentWord.id);
					}
					// The unlock is counted by reading day_unlock_count and writing it back plus
					// one. No animation starts on this path; calling the listener is the last
					// step.
					MobclickAgent.onEvent(context, "unlock");
					int count = PrefUtils.getInt(context, "day_unlock_count", 0);
					PrefUtils.putInt(context, "day_unlock_count", ++count);
					
					// A new planner is built to see whether any word is left after this unlock. If
					// none is left, AppStartup.changeCiku is asked to reload.
					ReviewPlanner planner = new ReviewPlanner(context);
					if(planner.currentWord == null)
						AppStartup.changeCiku(context, true);
					
					if(unlockListener != null) {
						unlockListener.onUnlock();
					}
					return;
				}
			} else if (left >= baseX + lockWidth * 2) {
				// 判断是否是第一张图
				if (wordManager.hasPrev()) {
					flipMode = 2;
					switchCards(flipMode);
				}
			}
		}else if(dragMode == 1) {
			// Above topThreshold the word is removed, and flipStartY records where the card was
			// let go for the flip animation.
			if(top < topThreshold) {
				// 生词本中删除
				flipMode = 4;
				flipStartY = top;
				// 显示提示
				if (wordManager.currentWord != null) {
					AppUtils.showToast(getContext(), wordManager.currentWord.word + context.getString(R.string.word_flag_remember));
				}
				MobclickAgent.onEvent(context, "screen_delete");
				// Removing the last word unlocks as the horizontal path does, but it also stores
				// level 2 for that word through setRemember. It then returns without switching
				// cards or starting a scroll.
				if(!wordManager.hasNext()) {
					if (wordManager.currentWord != null) {
						// 记录上次学习的位置
						PrefUtils.putInt(getContext(), 
								"offset_everyday",
								wordManager.dayIndex);
						PrefUtils.putInt(context, 
								"today_id", 
								wordManager.currentWord.id);
						AppStartup.setRemember(getContext(), wordManager.currentWord.id, 2);
					}
					MobclickAgent.onEvent(context, "unlock");
					// 解锁记单词次数加1
					int count = PrefUtils.getInt(context, "day_unlock_count", 0);
					PrefUtils.putInt(context, "day_unlock_count", ++count);
					
					ReviewPlanner planner = new ReviewPlanner(context);
					if(planner.currentWord == null)
						AppStartup.changeCiku(context, true);
					if(unlockListener != null) {
						unlockListener.onUnlock();
					}
					return;
				} 
				switchCards(flipMode);
			} else if(top > bottomThreshold) {
				if(wordManager.currentWord != null) {
					if(wordManager.currentWord.level == 1) {
						AppUtils.showToast(getContext(), wordManager.currentWord.word + context.getString(R.string.word_remove_from_note));
						wordManager.currentWord.level = 0;
					} else {
						AppUtils.showToast(getContext(), wordManager.currentWord.word + context.getString(R.string.word_add_to_note));
						wordManager.currentWord.level = 1;
					}
					AppStartup.setRemember(getContext(), wordManager.currentWord.id, wordManager.currentWord.level);
				}
				MobclickAgent.onEvent(context, "screen_add_to_note");
			}
		}
		
		Logger.logDebug(ScreenView.class.getSimpleName(), "flipMode=" + flipMode);

		scrolling = true;
		// After a page flip, the front card is the one just swapped in, still one screen width
		// away, so scrolling its left to baseX slides it into place. Example: released at -300
		// with screenWidth 1080, the scroll runs from 780 to 0.
		if(flipMode == 3 && dragMode == 1) {
			int startY = frontCard.getTop();
			Logger.logDebug(ScreenView.class.getSimpleName(), "startY=" + startY);
			scroller.startScroll(0, startY, 0, baseY - startY, 600);
		} else {
			int startX = frontCard.getLeft();
			Logger.logDebug(ScreenView.class.getSimpleName(), "startX=" + startX);
			scroller.startScroll(startX, 0, baseX - startX, 0, 600);
		}
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * 切换卡片
	 * @param flipMode 手势
	 */
	private void switchCards(int flipMode) {
		// Rotates the three card references instead of moving data, so only the card that moves to
		// the far side is given a new word. The child order of the views stays the same; only
		// their roles change.
		switch (flipMode) {
		case 1: // 向右
			CardView temp = prevCard;
			prevCard = frontCard;
			frontCard = backCard;
			backCard = temp;
			// 更新卡片坐标
			wordManager.moveNext();
			backCard.setData(wordManager.nextWord);
			// 更新切换圆点的选中状态
			dotSwitchView.setCurrent(wordManager.getIndex());
			break;
		case 2: // 向左
			temp = backCard;
			backCard = frontCard;
			frontCard = prevCard;
			prevCard = temp;
			// 更新卡片坐标
			wordManager.movePrev();
			prevCard.setData(wordManager.prevWord);
			// 更新切换圆点的选中状态
			dotSwitchView.setCurrent(wordManager.getIndex());
			break;
		case 4: // 向上翻页，删除卡片
			// 将卡片交换，更新卡片的位置
			temp = backCard;
			backCard = frontCard;
			frontCard = temp;
			wordManager.removeCurrent();
			frontCard.setData(wordManager.currentWord);

			if(wordManager.getIndex() >= 0 && wordManager.getWords() != null) {
				dotSwitchView.setDotNum(wordManager.getWords().size() + 1);
			}
			int current = wordManager.getIndex();
			Logger.logDebug(ScreenView.class.getSimpleName(), current);
			dotSwitchView.setCurrent(current);
			break;
		}
	}

	/**
	 * 在指定x位置布局卡片
	 * 
	 * @param x 新位置的x坐标
	 */
	private void layoutCardsAt(int x) {
		// Places the three cards one screen width apart around x; the page-flip animation calls it
		// on every frame.
		prevCard.layout(x - screenWidth, baseY, x + cardWidth - screenWidth, baseY
				+ cardHeight);
		frontCard.layout(x, baseY, x + cardWidth, baseY + cardHeight);
		backCard.layout(x + screenWidth, baseY, x + cardWidth + screenWidth,
				baseY + cardHeight);
	}
	
	public void setUnlockListener(OnUnlockListener l) {
		this.unlockListener = l;
	}
	
	public void setOnSlideListener(OnSlideListener l) {
		this.slideListener = l;
	}
	
	/**
	 * Called after the study position and unlock count are saved, whether the unlock came from a
	 * horizontal drag or from removing the last word.
	 */
	public interface OnUnlockListener {
		void onUnlock();
	}

	public interface OnSlideListener {
		void onTopThresholdEnter();
		void onTopThresholdExit();
		/**
		 * addToNote receives currentChecked, which is true when the current word's level is
		 * already 1.
		 */
		void onBottomThresholdEnter(boolean addToNote);
		void onBottomThresholdExit(boolean addToNote);
	}
}
