package qualeren.jun.couple.free;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game in its host and plays the actions of the file named by -Dactions,
 * printing what the player sees after each line. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		Player player = new Player().launch();
		System.out.println("> start\n" + player.screen());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("actions"))))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line + "\n" + player.act(line));
		}
	}
}
