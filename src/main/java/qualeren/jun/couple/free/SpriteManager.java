/*
 * Parses binary sprite descriptions into part, frame and animation tables, caches the textures
 * they use, and either turns them into cocos2d nodes or draws them directly. loadSpriteData parses
 * each name once into pSpriteData and loads each referenced image as "sprite/<id>.png" into
 * SpriteBitmap, counting references per image id in SpriteBitmapcnt. Callers register an instance
 * handle with setSpriteandDumpIndex, which keeps per-handle playback state in SpriteDump and
 * counts handles per name. setSpriteAnimationIndex and updateAnimationIndex then step that state
 * through an animation's frame links. Rendering resolves animation, frame link, frame, part link,
 * part and image in that order, and releaseSpritePIDIndex and RemoveSpriteData undo registration
 * and loading.
 */
package qualeren.jun.couple.free;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.ccBlendFunc;

/**
 * Reached through SharedSPM, so every cache below is shared by all callers for as long as the
 * single instance lives.
 */
public class SpriteManager {

    /**
     * Area selectors for checkSpriteArea: attack, damage and object areas; GET_SPRITE_BOTH and any
     * other value make that check return true.
     */
    public static final int	GET_SPRITE_ATTACK	= 0;
    public static final int	GET_SPRITE_DEMAGE	= 1;
    public static final int	GET_SPRITE_ETC		= 2;
    public static final int	GET_SPRITE_BOTH		= 3;

    static final String TAG = "SPRITEMAP";
    private static SpriteManager _sharedSPM = null;

    /**
     * Per-instance playback state keyed by the integer handle from getDumpIndex; each entry names
     * its sprite data through pSpr.
     */
    public HashMap<Integer, STSpriteDump>   SpriteDump				= new HashMap<Integer, STSpriteDump>();
    /**
     * Textures keyed by image id and shared by all sprite data that reference the same id;
     * SpriteBitmapcnt counts those references.
     */
    HashMap<Integer, CCTexture2D>           SpriteBitmap			= new HashMap<Integer, CCTexture2D>();
    HashMap<Integer, Integer>               SpriteBitmapcnt			= new HashMap<Integer, Integer>();
    /**
     * Parsed sprite data keyed by the name given to loadSpriteData; pSpriteDataCnt counts the
     * handles registered against each name.
     */
    HashMap<String, STSpriteData>			pSpriteData				= new HashMap<String, STSpriteData>();
    HashMap<String, Integer>				pSpriteDataCnt			= new HashMap<String, Integer>();
    Filemanager								filemanager				= new Filemanager();
    ImageManager                            img                     = new ImageManager();
    int w1, h1;

    private SpriteManager(int w, int h){
        w1 = w;
        h1 = h;
    }
    
    /**
     * Creates the instance on the first call and captures the director's window size only then;
     * later calls return the same object even if the window size has changed.
     */
    public static SpriteManager SharedSPM(){
        if (_sharedSPM == null){
            final float  w = CCDirector.sharedDirector().winSize().width;
            final float  h = CCDirector.sharedDirector().winSize().height;
            _sharedSPM = new SpriteManager((int)w, (int)h);
        }
        return _sharedSPM;
    }

    public void Stop()
    {
    }

	/**
	 * Only the plain image ids in pImageID are counted down, not avatar textures. At zero the
	 * texture leaves SpriteBitmap, but its count entry stays in SpriteBitmapcnt and the engine's
	 * texture cache still holds the image.
	 */
	void releaseSpriteImage(String SpriteName)
	{	// 등록된 REF를 이용, refcnt를 down 한다. 만일 참조 카운트가 0이 되면 이미지를 clean up 한다.
		if (pSpriteData.containsKey(SpriteName)){
			for(int i = 0; i < pSpriteData.get(SpriteName).imgCount.byteValue(); i++){
                int num = pSpriteData.get(SpriteName).pImageID[i];
                if (!SpriteBitmapcnt.isEmpty()) {
                    if (SpriteBitmapcnt.containsKey(num)) {
                        SpriteBitmapcnt.put(num, SpriteBitmapcnt.get(num) - 1);
                        if (SpriteBitmapcnt.get(num) <= 0) {
                            if (!SpriteBitmap.isEmpty()) {
                                if (SpriteBitmap.containsKey(num)) {
                                    SpriteBitmap.remove(num);
                                }
                            }
                        }
                    }
                }
			}
		}
	}
	
	/**
	 * The name's use count rises on every call, even when the handle already exists, while the
	 * dump entry is created only the first time. The sprite data must already be loaded under pSpr
	 * for the handle-based getters that go through getSpriteData.
	 */
	public void setSpriteandDumpIndex(int data, final String pSpr, int type, boolean fRotation)
	{
		// 스프라이트별 참조 카운트
		if (pSpriteDataCnt.containsKey(pSpr))
			pSpriteDataCnt.put(pSpr, pSpriteDataCnt.get(pSpr) + 1);
		else
			pSpriteDataCnt.put(pSpr, 1);
		// 값이 없다면
		if (!SpriteDump.containsKey(data)){
			STSpriteDump dump = new STSpriteDump();
			dump.pSpr = pSpr;
			dump.Type = type;
			dump.fIconFirst = false;
			SpriteDump.put(data, dump);
		}
	}
	/**
	 * Returns the lowest non-negative handle not yet in SpriteDump; with handles 0, 1 and 3 in use
	 * it returns 2. It does not reserve the handle, so register it before asking again.
	 */
	public int getDumpIndex()
	{
		int i = 0;
		while (SpriteDump.containsKey(i)) i++;
		return i;
	}
	/**
	 * frameIndex indexes the frame table directly, not an animation's frame links; returns the
	 * first attack area's x, or 0 when the frame has none.
	 */
	int getSpriteOBJPointX(int data, int frameIndex)
	{
        String pSpr = SpriteDump.get(data).pSpr;
		STFrame pFrame = pSpriteData.get(pSpr).pFrame[frameIndex];
		return pFrame.attackAreaCount == 0 ? 0 : pFrame.pAttackArea[0].x;
	}
	int getSpriteOBJPointY(int data, int frameIndex)
	{
        String pSpr = SpriteDump.get(data).pSpr;
		STFrame pFrame = pSpriteData.get(pSpr).pFrame[frameIndex];
		return pFrame.attackAreaCount == 0 ? 0 : pFrame.pAttackArea[0].y;
	}
	/**
	 * Both lookups go from handle to sprite name to loaded data, so the handle must be registered
	 * and its name loaded.
	 */
	STFrame getFrame(int data, int frameIndex)
	{
        String pSpr = getSpriteDump(data).pSpr;
		return pSpriteData.get(pSpr).pFrame[frameIndex];
	}
	STSpriteData getSpriteData(int data)
	{
        String pSpr = getSpriteDump(data).pSpr;
		return pSpriteData.get(pSpr);
	}
	public STSpriteDump getSpriteDump(int data)
	{
		return SpriteDump.get(data);
	}
	/**
	 * Returns false only when the selected area list of that frame is empty.
	 */
	boolean checkSpriteArea(int data, int frameIndex, int type)
	{
		if (type == GET_SPRITE_ATTACK)
		{
			if (getFrame(data, frameIndex).attackAreaCount == 0)
				return false;
		}
		else if (type == GET_SPRITE_DEMAGE)
		{
			if (getFrame(data, frameIndex).demageAreaCount == 0)
				return false;
		}
		else if (type == GET_SPRITE_ETC)
		{
			if (getFrame(data, frameIndex).objectAreaCount == 0)
				return false;
		}
		return true;
	}
	int getAnimationStepIndex(int data)
	{
		return getSpriteDump(data).animationStep;
	}
	/**
	 * Clamps animationIndex to the last animation (9 with 4 animations becomes 3) and wraps index
	 * into the link count (7 with 5 links becomes 2). The step is set one below the target so that
	 * nextAnimationStepIndex advances onto it and loads that link's frame, delay and move; for
	 * index 0 the byte step is -1 first.
	 */
	public void setSpriteAnimationIndex(int data, int animationIndex, int index)
	{
		if (animationIndex >= getSpriteData(data).aniCount) getSpriteDump(data).animationIndex = getSpriteData(data).aniCount - 1;
		else getSpriteDump(data).animationIndex = animationIndex;
		getSpriteDump(data).animationFrameLength = getSpriteData(data).pAni[getSpriteDump(data).animationIndex].frameLinkCount;
		if (index >= getSpriteDump(data).animationFrameLength) index %= getSpriteDump(data).animationFrameLength;
		setSpriteFrameIndex(data, index);
		getSpriteDump(data).animationStep = (byte) (index - 1);
		getSpriteDump(data).animationDelay = 0;
		nextAnimationStepIndex(data);
		// initSpriteFrameIndex has just added the link's movey to basisy; subtracting it keeps the
		// vertical basis in place while the horizontal move stays applied. With dontmove set
		// nothing was added, but basisy is still reduced here.
		getSpriteDump(data).basisy -= getSpriteDump(data).movey;
	}
	/**
	 * Holds the link position for now; initSpriteFrameIndex overwrites it with the frame-table
	 * index of the current link.
	 */
	void setSpriteFrameIndex(int data, int frame)
	{
		getSpriteDump(data).aniFrameIndex = frame;
	}
	public void setSpriteBasisIndex(int data, float x, float y)
	{
		getSpriteDump(data).basisx = x;
		getSpriteDump(data).basisy = y;
	}
	
	/**
	 * Resolves animation nAni and frame link nFrame to the frame record, with no range checks.
	 */
	public STFrame getFrame(STSpriteData data, int nAni, int nFrame)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		return data.pFrame[pFrameLink.index];
	}

	/**
	 * The part's index picks a slot in pImageID, and that image id keys SpriteBitmap; the result
	 * is null if that texture is not cached.
	 */
	public CCTexture2D getPartImage(STSpriteData data, int nAni, int nFrame, int nPart)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		STPart pPart = data.pPart[pFrame.pPartLink[nPart].index];
		return SpriteBitmap.get(data.pImageID[pPart.index]);
	}
	/**
	 * Builds a fresh node with one new sprite per part link of the chosen frame. A part whose
	 * image slot lists more than nAvata avatars uses that avatar's image instead of its own. nAni
	 * is range-checked but nFrame is not.
	 */
	public CCNode getNewFrameWithAvata(STSpriteData data, int nAni, int nFrame, int nAvata)
	{
		if (data == null) return null;
		if (nAni >= data.pAni.length||nAni < 0) return null;
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		// pFrame->partCount 만큼 처라한다.
		CCSprite frame;
		CCTexture2D frameBitmap;
		STPart pPart;
		CCNode frameNode = CCNode.node();
		for(int i = 0; i < pFrame.partLinkCount; i++)
		{
			pPart = data.pPart[pFrame.pPartLink[i].index];
			if (data.bUseAvatar && data.pidAvatarInfo[pPart.index].avatarCount > nAvata)
			{//아바타 선택
				int nRes = data.pidAvatarInfo[pPart.index].pidResIDList[nAvata];				
				// Loads and counts an avatar texture only on first use; an id already in
				// SpriteBitmap is reused without raising its count.
				if (!SpriteBitmap.containsKey(nRes)) {
					CCTexture2D tex2D = CCTextureCache.sharedTextureCache().addImage("sprite/"+ nRes +".png");
					if (!(SpriteBitmap.containsKey(nRes))) SpriteBitmap.put(nRes, tex2D);
					if (!(SpriteBitmapcnt.containsKey(nRes))) SpriteBitmapcnt.put(nRes, 1);
					else SpriteBitmapcnt.put(nRes, SpriteBitmapcnt.get(nRes) + 1);
				}
				 frameBitmap = SpriteBitmap.get(nRes);				
			}else{
				 frameBitmap = SpriteBitmap.get(data.pImageID[pPart.index]);
			}
			
			frame = CCSprite.sprite(frameBitmap);
			int nalpha = pFrame.pPartLink[i].alpha;
			int nEffect =pFrame.pPartLink[i].effect;
			
			// An alpha of 0xFFA4 leaves the sprite's default opacity; any other value is applied
			// as it stands.
			if(nalpha != 0xFFA4)
				frame.setOpacity(nalpha);
			
			if(nEffect != 0){
				// Bit 0 of the effect flips the part horizontally. Any other nonzero effect sets
				// the blend to GL_SRC_ALPHA and GL_ONE, which is additive blending.
				if((nEffect & 0x01) != 0)
					frame.setFlipX(true);
				else{
					ccBlendFunc blend = frame.getBlendFunc();
					blend.setSrc(GL10.GL_SRC_ALPHA);
					blend.setDst(GL10.GL_ONE);
				}
			}
			frameNode.addChild(frame);
			
			// The link's y is negated because cocos2d's y axis points up; with anchor (0,1) the
			// link offset places the part's top-left corner.
			frame.setPosition(pFrame.pPartLink[i].x, - pFrame.pPartLink[i].y);
			frame.setAnchorPoint(0,1);
			
			float fx =  pPart.dx ;
			float fy =  pPart.dy ;
			// The part's x and y give the corner of its region in the shared texture, and dx and
			// dy give its width and height.
			frame.setTextureRect(pPart.x, pPart.y, fx, fy, false);
		}
		return frameNode;
	}
	
	/**
	 * Draws avatar 0, which the full overload treats as the part's default sprite.
	 */
	public void visitSprite(GL10 gl, STSpriteData data, int nAni, int nFrame, float fScale, float dx, float dy)
	{
		visitSprite(gl,data, nAni, nFrame, fScale, dx, dy, 0);//아바타의 0번쨰
	}
	
	/**
	 * Draws one frame at once with the prebuilt part sprites instead of building nodes.
	 * Out-of-range animation or frame indexes fall back to 0. A null animation, link, part or
	 * sprite stops drawing there, so later parts are skipped. The sprites belong to the shared
	 * STPart, so their opacity, flip, blend, position and scale are rewritten on each call for
	 * every user of this data.
	 */
	public void visitSprite(GL10 gl, STSpriteData data, int nAni, int nFrame, float fScale, float dx, float dy, int nAvata)
	{
		if (data == null) return;
		int id = nAni;
		if (id >= data.aniCount || id < 0) id = 0;
		STAni pAni = data.pAni[id];
		if (pAni == null) return;
		id = nFrame;
		if (id >= pAni.frameLinkCount || id < 0) id = 0;
		STFrameLink pFrameLink = pAni.pFrameLink[id];
		if (pFrameLink == null) return;
		STFrame pFrame = data.pFrame[pFrameLink.index];
		for(int i = 0; i < pFrame.partLinkCount; i++)
		{
			STPart pPart = data.pPart[pFrame.pPartLink[i].index];
			if (pPart == null) return;
			CCSprite frame;
			// Avatar sprites are chosen only for nAvata above 0; avatar 0 and any index past the
			// part's list use the default sprite.
			if (nAvata > 0 && pPart.listAvatParts.size() > nAvata && data.bUseAvatar)
				frame = pPart.listAvatParts.get(nAvata);
			else 
				frame = pPart.spr;
			if (frame == null) return;

			int nalpha =pFrame.pPartLink[i].alpha;
			char nEffect =  pFrame.pPartLink[i].effect;
			
			
			// Opacity is rewritten only when it differs, and the 0xFFA4 value is mapped to full
			// opacity 0xFF.
			if(frame.getOpacity() != nalpha){
			if(nalpha != 0xFFA4)
				frame.setOpacity(nalpha);
			else
				frame.setOpacity(0xFF);
			}
			// Bit 0 of the effect sets the horizontal flip and clears it otherwise; any of bits 1
			// to 7 switches to additive blending.
			if(nEffect != 0){
				if((nEffect & 0x01) != 0){
					if(!frame.getFlipX())
						frame.setFlipX(true);
				}else{
					if(frame.getFlipX())
						frame.setFlipX(false);
				}
				if((nEffect & 0xFE) != 0)
				{
					ccBlendFunc blend = frame.getBlendFunc();
					blend.setSrc(GL10.GL_SRC_ALPHA);
					blend.setDst(GL10.GL_ONE);
				}
			}else{
				frame.setFlipX(false);
			}
			// Without a blend bit the shared part goes back to the engine's default blending,
			// GL_ONE and GL_ONE_MINUS_SRC_ALPHA.
			if((nEffect & 0xFE) == 0)
			{
				ccBlendFunc blend = frame.getBlendFunc();
				blend.setSrc(GL10.GL_ONE);
				blend.setDst(GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			// Link offsets are scaled, then shifted by dx and dy with y negated; link (10, 5),
			// scale 2, dx 100 and dy 200 put the part at (120, 190).
			frame.setPosition(
					pFrame.pPartLink[i].x * fScale + dx, dy - pFrame.pPartLink[i].y * fScale);

			frame.setScale(fScale);
			frame.visit(gl);
		}
	}
	
	/**
	 * Returns a node holding each part's shared prebuilt sprite rather than new ones, so the part
	 * links' offsets, opacity and effects are not applied; nFrame is not range-checked.
	 */
	public CCNode getNewFrame(STSpriteData data, int nAni, int nFrame)
	{
		if (data == null) return null;
		if (nAni >= data.pAni.length||nAni < 0) return null;
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		
		// pFrame->partCount 만큼 처라한다.
		CCSprite frame;
		CCNode frameNode = CCNode.node();
		STPart pPart;
		for(int i = 0; i < pFrame.partLinkCount; i++)
		{
			pPart = data.pPart[pFrame.pPartLink[i].index];
			frame = pPart.spr;
			frameNode.addChild(frame);
		}
		return frameNode;
	}
	/**
	 * This getter and the area getters below follow the same path from animation to frame link to
	 * frame, with no range checks.
	 */
	public int getObjectCount(STSpriteData data, int nAni, int nFrame)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		
		return pFrame.objectAreaCount;
	}
	
	public int getAttackCount(STSpriteData data, int nAni, int nFrame)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];

		return pFrame.attackAreaCount;
	}
	/**
	 * Returns 0 when nAni or nFrame is past the end; negative indexes are not caught.
	 */
	public int getDamageCount(STSpriteData data, int nAni, int nFrame)
	{
    	if ( nAni >= data.aniCount ) return 0;

		STAni pAni = data.pAni[nAni];
    	if ( nFrame >= pAni.frameLinkCount ) return 0;
    	
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];

		return pFrame.demageAreaCount;
	}
	
	/**
	 * Each area array has one slot more than its count and that last slot stays null, so nArea
	 * must stay below the matching count.
	 */
	public AEERECT getObejctArea(STSpriteData data, int nAni, int nFrame, int nArea)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		
		return pFrame.pObjectArea[nArea];
	}
	
	public AEERECT getAttackArea(STSpriteData data, int nAni, int nFrame, int nArea)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		
		return pFrame.pAttackArea[nArea];
	}
	
	public AEERECT getDamageArea(STSpriteData data, int nAni, int nFrame, int nArea)
	{
		STAni pAni = data.pAni[nAni];
		STFrameLink pFrameLink = pAni.pFrameLink[nFrame];
		STFrame pFrame = data.pFrame[pFrameLink.index];
		
		return pFrame.pDemageArea[nArea];
	}
	
	/**
	 * Builds one child node per frame link, tagged with the link's position i and placed at the
	 * frame's own x and y. Every part sprite sits at (0,0) with anchor (0,0), so part-link
	 * offsets, alpha and effects are not applied here.
	 */
	public CCNode getNewSprite(STSpriteData data, int nAni)
	{
		if (data == null) return null;
		if (nAni >= data.pAni.length||nAni < 0) return null;
		CCNode sprite = CCNode.node();

		STAni pAni = data.pAni[nAni];
		
		for(int i = 0; i < pAni.frameLinkCount; i++)
		{
			STFrameLink pFrameLink = pAni.pFrameLink[i];
			
			STFrame pFrame = data.pFrame[pFrameLink.index];

			CCSprite frame;
			CCTexture2D pBitmap;

			CCNode frameNode = CCNode.node();
			sprite.addChild(frameNode, 0, i);
			
			frameNode.setPosition(pFrame.x, pFrame.y);
			frameNode.setAnchorPoint(0,0);

			STPart pPart;
			for(int j = 0; j < pFrame.partLinkCount; j++)
			{
				pPart = data.pPart[pFrame.pPartLink[j].index];
				pBitmap = SpriteBitmap.get(data.pImageID[pPart.index]);
				
				frame = CCSprite.sprite(pBitmap);
				frameNode.addChild(frame);
				
				frame.setPosition(0,0);
				frame.setAnchorPoint(0,0);
				float fx =  pPart.dx;
				float fy =  pPart.dy;
				frame.setTextureRect(pPart.x, pPart.y, fx, fy, false);
			}
		}
		return sprite;
	}

    /**
     * Loads the link at animationStep into the dump: its move, frame-table index and delay. Unless
     * dontmove is set, the move is added to the basis, so positions add up step by step. Always
     * returns true, which nextAnimationStepIndex passes on as its result when it advances.
     */
    boolean initSpriteFrameIndex(int data)
    {
        int index = getSpriteDump(data).animationIndex;
        STSpriteData SpriteData = pSpriteData.get( getSpriteDump(data).pSpr );
        STAni[] pAni = SpriteData.pAni;

        getSpriteDump(data).animationFrameLength = pAni[index].frameLinkCount;

        getSpriteDump(data).movex = pAni[index].pFrameLink[getSpriteDump(data).animationStep].x;
        getSpriteDump(data).movey = pAni[index].pFrameLink[getSpriteDump(data).animationStep].y;
        setSpriteFrameIndex(data, pAni[index].pFrameLink[getSpriteDump(data).animationStep].index);
        getSpriteDump(data).animationDelayMax = pAni[index].pFrameLink[getSpriteDump(data).animationStep].delay;
        short soundID = pAni[index].pFrameLink[getSpriteDump(data).animationStep].soundID;

        if (!getSpriteDump(data).dontmove)
        {
            getSpriteDump(data).basisx += getSpriteDump(data).movex;
            getSpriteDump(data).basisy += getSpriteDump(data).movey;
        }
        return true;
    }
    /**
     * Undoes setSpriteandDumpIndex for this handle. When the name's use count reaches zero, the
     * shared tables are cut loose and the name leaves pSpriteData; textures stay in SpriteBitmap.
     * If the handle's name is not loaded, nothing changes and the handle stays registered.
     */
    public void releaseSpritePIDIndex(int data)
    {
        if (pSpriteData.containsKey( getSpriteDump(data).pSpr))
        {
            getSpriteDump(data).pidAvatarDefaultCursor = null;
            getSpriteDump(data).pidColorTableCursor = null;
            getSpriteDump(data).pidImageID = null;
            if (pSpriteDataCnt.containsKey(getSpriteDump(data).pSpr))
            {
                pSpriteDataCnt.put(getSpriteDump(data).pSpr, pSpriteDataCnt.get(getSpriteDump(data).pSpr) - 1);
                if (pSpriteDataCnt.get(getSpriteDump(data).pSpr) <= 0)
                {
                    // Any other holder of this STSpriteData sees these arrays as null from here
                    // on.
                    getSpriteData(data).pImageID = null;
                    getSpriteData(data).pPart = null;
                    getSpriteData(data).pFrame = null;
                    getSpriteData(data).pAni = null;
                    pSpriteDataCnt.remove(getSpriteDump(data).pSpr);
                    // 아바타를 쓰지 않는 스프라이트는 pidAvatarInfo가 없다
                    if (getSpriteData(data).pidAvatarInfo != null)
                        for (int i = 0; i < getSpriteData(data).imgCount.byteValue(); i++)
                            getSpriteData(data).pidAvatarInfo[i].pidResIDList = null;
                    getSpriteData(data).pidAvatarInfo = null;
                    // Removed only after every getSpriteData call above, since each call finds the
                    // data through this map; the dump entry goes last for the same reason.
                    pSpriteData.remove(getSpriteDump(data).pSpr);
                }
            }
            SpriteDump.remove(data);
        }
    }

    /**
     * One playback tick: the delay counter rises until delay + 1 reaches animationDelayMax, and
     * then the step advances. With delayMax 3 the counter goes 0, 1, 2 and the third call
     * advances, so each link lasts delayMax ticks, or one tick when delayMax is 0 or 1. Returns
     * false only at the last link, where playback stops instead of looping.
     */
    boolean updateAnimationIndex(int data)
    {
        if (getSpriteDump(data).animationDelay + 1 < getSpriteDump(data).animationDelayMax)
            {
                getSpriteDump(data).animationDelay++;
                return true;
            }
        else
        {
            return nextAnimationStepIndex(data);
        }
    }

    /**
     * Advances and resets the delay only while another link remains; at the last link nothing
     * changes and false is returned, so restarting needs a new setSpriteAnimationIndex call.
     */
    boolean nextAnimationStepIndex(int data)
    {
        boolean fDirtyBit = false;
        if (getSpriteDump(data).animationStep + 1 < getSpriteDump(data).animationFrameLength)
        {
            getSpriteDump(data).animationStep++;
            getSpriteDump(data).animationDelay = 0;
            fDirtyBit = initSpriteFrameIndex(data);
        }
        return fDirtyBit;
    }
    int getSpriteAniIndexIndex(int data)
    {
        return getSpriteDump(data).animationIndex;
    }
    int getSpriteAniCountIndex(int data)
    {
        return getSpriteData(data).aniCount;
    }

    int getSpriteFrameCountIndex(int data, int aniIndex)
    {
        return getSpriteData(data).pAni[aniIndex].frameLinkCount;
    }
    int getSpriteFrameTotalCountIndex(int data)
    {
        return getSpriteData(data).frameCount;
    }

    int getSpriteAvatarSetIndexIndex(int data, int imgIndex)
    {
        return getSpriteData(data).pidAvatarInfo[imgIndex].cursor;
    }
    int getSpriteAvatarSetCountIndex(int data, int imgIndex)
    {
        return getSpriteData(data).pidAvatarInfo[imgIndex].avatarCount;
    }
    int changeSpriteAvatarSetIndex(int data, int imgIndex, int avatarIndex)
    {
        return 0;
    }
	void changeSpriteBmpColorInnerTableIndex(int data, int imgIndex, int cursor)
    {
    }
    /**
     * Returns -1 when the data has no avatars; otherwise returns the avatar count of image slot
     * _Avatarcursur.
     */
    int getAvatarMaxCountIndex(int data, int _Avatarcursur)
    {
        if(getSpriteData(data).bUseAvatar)
            return getSpriteData(data).pidAvatarInfo[_Avatarcursur].avatarCount;
        else
            return -1;
    }
    int getAvatarCurrentCursurIndex(int data, int _Avatarcursur)
    {
        if(getSpriteData(data).bUseAvatar)
            return getSpriteDump(data).pidAvatarDefaultCursor[_Avatarcursur];
        else
            return -1;
    }
    int getAvatarRes(STSpriteData data, int index,int res){
    	return data.pidAvatarInfo[index].pidResIDList[res];
    }
    
    /**
     * Drops every texture of the named data, avatars included, from the engine's texture cache and
     * from SpriteBitmap, without checking SpriteBitmapcnt or pSpriteDataCnt, so textures shared
     * with other data go too. mapID must be loaded, because pData is used without a null check.
     */
    public void RemoveSpriteData(String mapID){
    	STSpriteData pData = pSpriteData.get(mapID);
    	CCTextureCache textureCache = CCTextureCache.sharedTextureCache();
    	
    	for(int i = 0; i < pData.imgCount.byteValue(); i++)
    	{
    		if(pData.bUseAvatar)
    		{
    		    int m = pData.pidAvatarInfo[i].avatarCount;
    			for(int j = 0; j < m; j++)
    			{
    	    		textureCache.removeTexture("sprite/" + pData.pidAvatarInfo[i].pidResIDList[j] + ".png");
    	    		SpriteBitmap.remove(pData.pidAvatarInfo[i].pidResIDList[j]);
    			}
    		}
    		textureCache.removeTexture("sprite/" + pData.pImageID[i] + ".png");
    		SpriteBitmap.remove(pData.pImageID[i]);
    	} 
    	pSpriteData.remove(mapID);
    	
    }
    
	public STSpriteData loadSpriteData(final String mapID)
	{
		return loadSpriteData(mapID, false);
	}

	public STSpriteData loadSpriteData(final String mapID, boolean bIsUseAvata) 
	{
		// 새로운 Sprite Data를 세팅, Sprite Data. 내부에는 Framedata가 들어 있다.
		// Frame 마다, Part Data 들이 존재한다. Part 데이터는 실제 이미지를 구성하는 이미지 디테일 데이터
		// Sprite Data시, Part,Frame Data가 우선 구성되어 저장된다. 그 이후 내부 데이터의 메모리 영역의 해제 루틴에서 실질적인 이미지가 릴리즈된다.

		STSpriteData data;
		// A name that is already loaded returns the cached data and changes no counts; if no bytes
		// are found, null is returned and nothing is cached.
		if(pSpriteData.get(mapID) != null)
		{
			data = pSpriteData.get(mapID);
		}
		else
		{
			data = new STSpriteData();
	  	  	final byte[] ldpSource = Filemanager.getdata(mapID);

	  	  	if(ldpSource != null)
	  	  	{
	  	  		// Filemanager reads through a shared static offset, so the offset is reset before
	  	  		// parsing and every field below must be read in file order.
	  	  		Filemanager.offset = 0;
	  	  		data.id = Filemanager.getShort(ldpSource);
	  	  		data.imgCount = Filemanager.getByte(ldpSource);
	  	  		data.pImageID = new int[data.imgCount.byteValue()];
	  	  		for(int i=0; i< data.imgCount.byteValue(); i++)
	  	  		{
	  	  			final int num = Filemanager.getShort(ldpSource);
	  	  			data.pImageID[i] = num;
	  	  		}
		
				data.partSize = Filemanager.getShort(ldpSource);
				data.pPart = new STPart[data.partSize];
				for(int i = 0; i < data.partSize; i++){
					data.pPart[i] = new STPart();
                    data.pPart[i].x = Filemanager.getShort(ldpSource);
                    data.pPart[i].y = Filemanager.getShort(ldpSource);
                    data.pPart[i].dx = Filemanager.getShort(ldpSource);
                    data.pPart[i].dy = Filemanager.getShort(ldpSource);
                    data.pPart[i].index = Filemanager.getInt(ldpSource);
					data.pPart[i].spr = null;
				}
		
				data.frameCount = Filemanager.getShort(ldpSource);
				data.pFrame = new STFrame[data.frameCount];
				int nAreaCount;
				for(int i = 0; i < data.frameCount; i++){
					data.pFrame[i] = new STFrame();
                    data.pFrame[i].x = Filemanager.getShort(ldpSource);
                    data.pFrame[i].y = Filemanager.getShort(ldpSource);
                    data.pFrame[i].dx = Filemanager.getShort(ldpSource);
                    data.pFrame[i].dy = Filemanager.getShort(ldpSource);
                    data.pFrame[i].partLinkCount = Filemanager.getByte(ldpSource);
                    data.pFrame[i].pPartLink = new STPartLink[data.pFrame[i].partLinkCount];				
					
					for(int k = 0; k < data.pFrame[i].partLinkCount; k++){
						data.pFrame[i].pPartLink[k] = new STPartLink();
	                    data.pFrame[i].pPartLink[k].x = Filemanager.getShort(ldpSource);
	                    data.pFrame[i].pPartLink[k].y = Filemanager.getShort(ldpSource);
	                    data.pFrame[i].pPartLink[k].index = Filemanager.getInt(ldpSource);
	                    // partlinkindex repeats each link's part index in link order.
	                    data.pFrame[i].partlinkindex.add(k,data.pFrame[i].pPartLink[k].index);
	                    
                    	data.pFrame[i].pPartLink[k].widthScale = Filemanager.getChar(ldpSource);
	                    data.pFrame[i].pPartLink[k].heightScale = Filemanager.getChar(ldpSource);
	                    data.pFrame[i].pPartLink[k].alpha = Filemanager.getChar(ldpSource);
	                    data.pFrame[i].pPartLink[k].effect = Filemanager.getChar(ldpSource);
	                    
					}
					
					// Area counts are read as unsigned bytes, so a raw value of -56 becomes 200.
					nAreaCount = Filemanager.getByte(ldpSource);
					if (nAreaCount < 0) nAreaCount += 256;
					data.pFrame[i].objectAreaCount = (short)nAreaCount;
					// One slot more than the count is allocated, and only the first count slots
					// are filled.
					data.pFrame[i].pObjectArea = new AEERECT[data.pFrame[i].objectAreaCount + 1];

					for(int k = 0; k < data.pFrame[i].objectAreaCount; k++){
						data.pFrame[i].pObjectArea[k] = new AEERECT();
                        data.pFrame[i].pObjectArea[k].x = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pObjectArea[k].y = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pObjectArea[k].dx = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pObjectArea[k].dy = Filemanager.getShort(ldpSource);
					}
					
					
					nAreaCount = Filemanager.getByte(ldpSource);
					if (nAreaCount < 0) nAreaCount += 256;
					data.pFrame[i].attackAreaCount = (short)nAreaCount;
					data.pFrame[i].pAttackArea = new AEERECT[data.pFrame[i].attackAreaCount + 1];

					for(int k = 0; k < data.pFrame[i].attackAreaCount; k++){
						data.pFrame[i].pAttackArea[k] = new AEERECT();
                        data.pFrame[i].pAttackArea[k].x = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pAttackArea[k].y = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pAttackArea[k].dx = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pAttackArea[k].dy = Filemanager.getShort(ldpSource);
					}
					
					nAreaCount = Filemanager.getByte(ldpSource);
					if (nAreaCount < 0) nAreaCount += 256;
					data.pFrame[i].demageAreaCount = (short)nAreaCount;
					data.pFrame[i].pDemageArea = new AEERECT[data.pFrame[i].demageAreaCount + 1];

					for(int k = 0; k < data.pFrame[i].demageAreaCount; k++){
						data.pFrame[i].pDemageArea[k] = new AEERECT();
                        data.pFrame[i].pDemageArea[k].x = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pDemageArea[k].y = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pDemageArea[k].dx = Filemanager.getShort(ldpSource);
                        data.pFrame[i].pDemageArea[k].dy = Filemanager.getShort(ldpSource);
					}
				}

				data.aniCount = Filemanager.getByte(ldpSource);
				data.pAni = new STAni[data.aniCount];
				for(int i = 0; i < data.aniCount; i++){
					data.pAni[i] = new STAni();
                    data.pAni[i].frameLinkCount = Filemanager.getInt(ldpSource);
                    data.pAni[i].pFrameLink = new STFrameLink[data.pAni[i].frameLinkCount];
				
					for(int k = 0; k < data.pAni[i].frameLinkCount; k++){
						data.pAni[i].pFrameLink[k] = new STFrameLink();
                        // x and y are the per-step move that initSpriteFrameIndex adds to the
                        // basis; index picks a frame in pFrame and delay sets how many ticks it
                        // shows.
                        data.pAni[i].pFrameLink[k].x = Filemanager.getByte(ldpSource);
                        data.pAni[i].pFrameLink[k].y = Filemanager.getByte(ldpSource);
                        data.pAni[i].pFrameLink[k].index = Filemanager.getShort(ldpSource);
                        data.pAni[i].pFrameLink[k].delay = Filemanager.getByte(ldpSource);
                        data.pAni[i].pFrameLink[k].soundID = Filemanager.getShort(ldpSource);
                        data.pAni[i].pFrameLink[k].actionFlag = Filemanager.getInt(ldpSource);
                        data.pAni[i].pFrameLink[k].reserved = Filemanager.getByte(ldpSource);
					}
				}
				data.bUseAvatar = false;
				// The avatar flag byte is the first operand, so it is consumed even when
				// bIsUseAvata is false, and the avatar table that follows is then left unread.
				// Without avatars each image id is loaded once and its count rises once for each
				// data that loads it.
				if(Filemanager.getByte(ldpSource) == 0x0 || !bIsUseAvata){
					data.bUseAvatar = false;
					for(int j = 0; j < data.imgCount.byteValue(); j++)
					{
						final int nImg = data.pImageID[j];
						if (!(SpriteBitmap.containsKey(nImg)))
						{
							CCTexture2D tex2D = CCTextureCache.sharedTextureCache().addImage("sprite/"+ nImg +".png");
							SpriteBitmap.put(nImg, tex2D);
						}
						if (!(SpriteBitmapcnt.containsKey(nImg))) SpriteBitmapcnt.put(nImg, 1);
						else SpriteBitmapcnt.put(nImg, SpriteBitmapcnt.get(nImg) + 1);
					}
				}
				else
				{
					data.bUseAvatar = true;
					data.pidAvatarInfo = new STAvatarInfo[data.imgCount.byteValue()];
					for(int i = 0; i < data.imgCount.byteValue(); i++){
						data.pidAvatarInfo[i] = new STAvatarInfo();
                        data.pidAvatarInfo[i].cursor = Filemanager.getByte(ldpSource);
                        data.pidAvatarInfo[i].avatarCount = Filemanager.getByte(ldpSource);
                        // Skips a short field; nothing from it is stored.
                        Filemanager.getShort(ldpSource);
                        data.pidAvatarInfo[i].pidResIDList = new int[data.pidAvatarInfo[i].avatarCount];
					final int nAvataCount = data.pidAvatarInfo[i].avatarCount;
						for(int k = 0; k < data.pidAvatarInfo[i].avatarCount; k++){
							final int num = Filemanager.getInt(ldpSource);
                            data.pidAvatarInfo[i].pidResIDList[k] = num;
							// Avatar textures are loaded and counted only when an image slot has
							// more than one avatar; a single avatar id is stored, but its texture
							// is not loaded here.
							if(nAvataCount > 1){
								if (!(SpriteBitmap.containsKey(num)))
								{			
									CCTexture2D tex2D = CCTextureCache.sharedTextureCache().addImage("sprite/"+ num +".png");
									SpriteBitmap.put(num, tex2D);
								}
								if (!(SpriteBitmapcnt.containsKey(num))) SpriteBitmapcnt.put(num, 1);
								else SpriteBitmapcnt.put(num, SpriteBitmapcnt.get(num) + 1);
							}
						}
						
						// The slot's default image is loaded and counted in both cases.
						final int num = data.pImageID[i];
						if (!(SpriteBitmap.containsKey(num)))
						{			
                            CCTexture2D tex2D = CCTextureCache.sharedTextureCache().addImage("sprite/" + num + ".png");
                            SpriteBitmap.put(num, tex2D);
                        }
						if (!(SpriteBitmapcnt.containsKey(num)))
                            SpriteBitmapcnt.put(num, 1);
						else
                            SpriteBitmapcnt.put(num, SpriteBitmapcnt.get(num) + 1);
					}
				}
				/*
				 * 여기에 파츠에 대해 모델바꿔줌
				 * */
				for(int i = 0; i <data.partSize; i++){
					// Each part gets one prebuilt sprite cut from its image and anchored top-left,
					// which visitSprite and getNewFrame reuse.
					STPart pPart = data.pPart[i];
					int nIndex = pPart.index;
					final int num = data.pImageID[nIndex];
					CCSprite spr = CCSprite.sprite(SpriteBitmap.get(num));
					spr.setAnchorPoint(0,1);
					float fx = pPart.dx;
					float fy =  pPart.dy;
					
					spr.setTextureRect(pPart.x, pPart.y, fx, fy, false);
					pPart.spr = spr;
				}
				
				if(data.bUseAvatar)
				{
					for(int i = 0; i < data.frameCount; i++){//프레임별로
						STFrame pFrame = data.pFrame[i];
						for(int j = 0; j < pFrame.partLinkCount; j++){//파트별로
							STPartLink pPartLink = pFrame.pPartLink[j];
							STPart pPart = data.pPart[pPartLink.index];
							STAvatarInfo pAvatar = data.pidAvatarInfo[pPart.index]; 
							// Avatar sprites are built once per frame that links the part, so a
							// part linked from 3 frames with avatarCount 2 collects 6 entries;
							// visitSprite's get(nAvata) lands in the first group when nAvata is
							// below avatarCount.
							if(pAvatar.avatarCount >1)
							{//아바타처리
								for(int k=0;k< pAvatar.avatarCount;k++)
								{	// 프레임Link에 아바타별 번호값을가지고있는다
									int nRes = pAvatar.pidResIDList[k];
									CCSprite spr = CCSprite.sprite(SpriteBitmap.get(nRes));
									spr.setAnchorPoint(0,1);
									float fx = pPart.dx;
									float fy =  pPart.dy;
									spr.setTextureRect(pPart.x, pPart.y, fx, fy, false);
									pPart.listAvatParts.add(spr);								
									pPartLink.listAvataRes.add(k);
								}
							}
						}
					}
				}
				// Cached only after a successful parse, so a missing file is tried again on the
				// next call.
				pSpriteData.put(mapID, data);	
	  	  	}
	  	  	else
	  	  	{// 에러.
	  	  		data = null;
	  	  	}
		}
		
		return data;
	}
	/**
	 * Type codes here are 0 attack, 1 object and 2 damage, which is not the order of the
	 * GET_SPRITE constants; any other value gives an empty rect. The chosen list's first area
	 * becomes left x, top y, right x + dx and bottom y + dy, so (4, 6, 10, 20) gives Rect(4, 6,
	 * 14, 26).
	 */
	public Rect GetSpriteOBJ(int data, int frameIndex, int Type)
	{
        Rect re;
        if (Type == 1)
		{
			if(getSpriteData(data).pFrame[frameIndex].objectAreaCount == 0) re = new Rect(0, 0, 0, 0);
			else
				re = new Rect(getSpriteData(data).pFrame[frameIndex].pObjectArea[0].x,
						getSpriteData(data).pFrame[frameIndex].pObjectArea[0].y,
                        getSpriteData(data).pFrame[frameIndex].pObjectArea[0].x + getSpriteData(data).pFrame[frameIndex].pObjectArea[0].dx,
                        getSpriteData(data).pFrame[frameIndex].pObjectArea[0].y + getSpriteData(data).pFrame[frameIndex].pObjectArea[0].dy);
		}
        else if (Type == 0)
		{
			if(getSpriteData(data).pFrame[frameIndex].attackAreaCount == 0) re = new Rect(0, 0, 0, 0);
			else
				re = new Rect(getSpriteData(data).pFrame[frameIndex].pAttackArea[0].x,
						getSpriteData(data).pFrame[frameIndex].pAttackArea[0].y,
                        getSpriteData(data).pFrame[frameIndex].pAttackArea[0].x + getSpriteData(data).pFrame[frameIndex].pAttackArea[0].dx,
                        getSpriteData(data).pFrame[frameIndex].pAttackArea[0].y + getSpriteData(data).pFrame[frameIndex].pAttackArea[0].dy);
		}
        else if (Type == 2)
		{
			if(getSpriteData(data).pFrame[frameIndex].demageAreaCount == 0) re = new Rect(0, 0, 0, 0);
			else
				re = new Rect(getSpriteData(data).pFrame[frameIndex].pDemageArea[0].x,
						getSpriteData(data).pFrame[frameIndex].pDemageArea[0].y,
                        getSpriteData(data).pFrame[frameIndex].pDemageArea[0].x + getSpriteData(data).pFrame[frameIndex].pDemageArea[0].dx,
                        getSpriteData(data).pFrame[frameIndex].pDemageArea[0].y + getSpriteData(data).pFrame[frameIndex].pDemageArea[0].dy);
		}
		else
			re = new Rect(0, 0, 0, 0);
		return re;
	}

	/**
	 * Parsed contents of one sprite file, shared by every handle registered under its name.
	 */
	class STSpriteData {
		short id;				// 헤더
		short partSize;			// Part Data Count
		short frameCount; 		// Frame Data Count
		Byte imgCount;			// Image Reference Id Count
		byte aniCount;			// Image Animation Count
		short reserved2;
		byte reserved1;
		boolean bUseAvatar;
        HashMap<Integer, STPart> listAvataParts = new HashMap<Integer, STPart>();
        /**
         * One entry per image slot, present only when bUseAvatar is set.
         */
        STAvatarInfo[] pidAvatarInfo;
		/**
		 * Image ids; a part's index picks one, and the id names the texture file
		 * "sprite/<id>.png".
		 */
		int[] pImageID;
		STPart[] pPart;
		STFrame[] pFrame;
		STAni[] pAni;
    };

	/**
	 * A region of one image: x and y are its corner in the texture, dx and dy its size, and index
	 * its slot in pImageID.
	 */
	class STPart{
		short	x, y;
		short	dx, dy;
		int		index;
		/**
		 * Prebuilt sprite shared by every draw of this part.
		 */
		CCSprite spr;
        ArrayList<CCSprite> listAvatParts = new ArrayList<CCSprite>();
	};
	/**
	 * A frame: a list of placed parts plus the object, attack and damage rectangles returned by
	 * the area getters.
	 */
	class STFrame{
		short	x, y;
		short	dx, dy;
		byte partLinkCount;
		STPartLink[] pPartLink;
		short objectAreaCount;
		AEERECT[] pObjectArea;
		short attackAreaCount;
		AEERECT[] pAttackArea;
		short demageAreaCount;
		AEERECT[] pDemageArea;
        ArrayList<Integer> partlinkindex = new ArrayList<Integer>();
	}

	/**
	 * cursor and avatarCount come from the file, and pidResIDList holds one image id per avatar.
	 */
	class STAvatarInfo{
		byte cursor;
		byte avatarCount;
		byte colorTableCursor;
		byte reserved;
        int[] pidResIDList;
	}
	
	/**
	 * One animation step: which frame to show, for how many ticks, and how far to move the basis.
	 */
	class STFrameLink{
		int		actionFlag;
		byte	x,y;
		short index;
		byte	delay;
		short	soundID;
		Byte	reserved;
	};
	/**
	 * Places one part in a frame with an x, y offset, an index into pPart, and alpha and effect
	 * values; listAvataRes records avatar positions 0 to avatarCount - 1.
	 */
	class STPartLink{
		float	x,y;
		int		index;
		float widthScale;
		float heightScale;
		char alpha;
		char effect;
		ArrayList<Integer> listAvataRes = new ArrayList<Integer>();
	};
	class STAni{
		int frameLinkCount;
		STFrameLink[] pFrameLink;
	}
	/**
	 * A rectangle given as origin x, y plus size dx, dy, which is how GetSpriteOBJ reads it.
	 */
	class AEERECT{
		short	x,y;
		short	dx,dy;
		public void Init()
		{
		x = 0;
		y = 0;
		dx = 0;
		dy = 0;
		}
        public void copy(AEERECT src)
        {
            this.x = src.x;
            this.y = src.y;
            this.dx = src.dx;
            this.dy = src.dy;
        }
	}
	/**
	 * Per-handle playback state created by setSpriteandDumpIndex and read by the handle-based
	 * getters.
	 */
	public class STSpriteDump{
		int Type;
		byte IconCnt;
		byte IconY;
		byte IconMaxCnt;
		byte IconType;
		byte REREICON;
		float Height;
		int Degree;
		short Alpha;
		AEERECT Object;
		AEERECT Attack;
		AEERECT Demage;
        boolean fIcon;
        boolean fIconFirst;
        boolean dontmove;
		String pSpr;
		
		int[] pidAvatarDefaultCursor;
		int[] pidColorTableCursor;
		int[] pidImageID;
		
		/**
		 * animationStep is the byte position in the current animation's links, briefly -1 inside
		 * setSpriteAnimationIndex.
		 */
		int animationIndex;
		byte animationStep;
		int animationFrameLength;
		byte animationDelay;
		byte animationDelayMax;
		public int aniFrameIndex;
		/**
		 * basisx and basisy add up each step's movex and movey unless dontmove is set.
		 */
		float basisx;
		float basisy;
		byte movex;
		byte movey;
    }
}
