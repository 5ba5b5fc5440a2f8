package qualeren.jun.couple.free;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * The training stage, as the activity names it. The menu's training button shows the rules, so
 * nothing starts this layer yet.
 */
public class TraningLayer extends CJunLayer
{
	static TraningLayer m_traninglayer = null;

	public static TraningLayer Create()
	{
		if( m_traninglayer == null )
			m_traninglayer = new TraningLayer();
		return m_traninglayer;
	}

	/**
	 * Training has no sounds of its own to restart.
	 */
	public void ResumeSound()
	{
	}

	public synchronized void GoMenu()
	{
		CoupleBreakerActivity.m_activeScene = CCScene.node_2();
		MenuLayer menu = MenuLayer.Create();
		menu.Init();
		CoupleBreakerActivity.m_activeScene.addChild(menu, 0);
		CCDirector.sharedDirector().replaceScene(CoupleBreakerActivity.m_activeScene);
	}

	public String toString()
	{
		return "TraningLayer";
	}
}
