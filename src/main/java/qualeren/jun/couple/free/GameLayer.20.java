package qualeren.jun.couple.free;

public class GameLayer extends CJunLayer {
	/**
	 * Plain value holder for one map point. Fields are package-visible and mutable, so anyone
	 * holding a reference can change a stored point.
	 */
	class CMapPosition {
		float	x, y, z;
		byte	dir;

		/**
		 * dir is left at 0 here. Only the five-argument form sets a non-zero dir.
		 */
		public CMapPosition(float fX, float fY, float fZ) {
			x = fX;
			y = fY;
			z = fZ;
			dir = 0;
		}

		public CMapPosition(float fX, float fY, float fZ, byte nDir) {
			x = fX;
			y = fY;
			z = fZ;
			dir = nDir;
		}
	};

	/**
	 * Non-static inner class. It reads GameLayer.this.height, so it can only be created through a
	 * GameLayer instance.
	 */
	class CStageAll extends CStage {
		/**
		 * Stays 0 until set from outside. While it is 0, the stage-7 block at the end of CreatePos
		 * never runs.
		 */
		int					m_nStageNum	= 0;

		// Fills listPos with the point positions of the given map, keyed by point id
		void CreatePos(int nMapNum) {

			// Only map numbers 1 to 8 add entries. Any other value skips the switch, leaving only
			// the stage check below. Entries are only put and never removed here, so ids from an
			// earlier call that the new map lacks stay in listPos.
			switch (nMapNum) {
				case 1:
					// Each y is written as height minus an offset, so the offset is measured down
					// from height. If height were 480, an offset of 179 gives y = 301. height is
					// read once, at call time, so a later change to height does not move points
					// already stored.
					listPos.put(1, new CMapPosition(619, GameLayer.this.height - 179, 0));
					listPos.put(2, new CMapPosition(484, GameLayer.this.height - 113, 0));
					listPos.put(3, new CMapPosition(265, GameLayer.this.height - 219, 0));
					listPos.put(4, new CMapPosition(121, GameLayer.this.height - 115, 0));
					// x may be negative, which places this point left of x = 0. Some maps also go
					// past 800, up to 920 on map 7.
					listPos.put(5, new CMapPosition(-85, GameLayer.this.height - 255, 0));
					listPos.put(6, new CMapPosition(68, GameLayer.this.height - 336, 0));
					listPos.put(7, new CMapPosition(300, GameLayer.this.height - 443, 0));
					listPos.put(8, new CMapPosition(402, GameLayer.this.height - 386, 0));
					listPos.put(9, new CMapPosition(729, GameLayer.this.height - 232, 0));
					listPos.put(10, new CMapPosition(867, GameLayer.this.height - 141, 0));
					listPos.put(11, new CMapPosition(630, GameLayer.this.height - 10, 0));
					listPos.put(12, new CMapPosition(486, GameLayer.this.height - 283, 0));
					listPos.put(13, new CMapPosition(638, GameLayer.this.height - 395, 2, (byte) 1));
					listPos.put(14, new CMapPosition(840, GameLayer.this.height - 275, 2));
					listPos.put(15, new CMapPosition(450, GameLayer.this.height - 478, 2, (byte) 1));
					// A plus sign here gives y = height + 30, which is beyond height rather than
					// below it.
					listPos.put(16, new CMapPosition(466, GameLayer.this.height + 30, 0));
					listPos.put(17, new CMapPosition(45, GameLayer.this.height - 50, 0));
					// Each map uses its own ids in 1.., 90.. and, on some maps, 100... Callers
					// that look up a point by id depend on these exact keys.
					listPos.put(90, new CMapPosition(61, GameLayer.this.height - 170, 2, (byte) 1));
					listPos.put(91, new CMapPosition(273, GameLayer.this.height - 304, 2));
					listPos.put(92, new CMapPosition(718, GameLayer.this.height - 100, 2));
					break;

				case 2:
					listPos.put(1, new CMapPosition(-10, GameLayer.this.height - 389, 2));
					listPos.put(2, new CMapPosition(155, GameLayer.this.height - 466, 2));
					listPos.put(3, new CMapPosition(168, GameLayer.this.height - 480, 2));
					listPos.put(4, new CMapPosition(439, GameLayer.this.height - 325, 2));
					listPos.put(5, new CMapPosition(505, GameLayer.this.height - 315, 2));
					listPos.put(6, new CMapPosition(790, GameLayer.this.height - 160, 2));
					listPos.put(7, new CMapPosition(761, GameLayer.this.height - 141, 2));
					// Subtracting -60 is the same as height + 60, another point beyond height.
					listPos.put(8, new CMapPosition(433, GameLayer.this.height - (-60), 2));
					listPos.put(9, new CMapPosition(140, GameLayer.this.height - 116, 2));
					listPos.put(10, new CMapPosition(94, GameLayer.this.height - 91, 2));
					listPos.put(11, new CMapPosition(-60, GameLayer.this.height - 137, 2));
					listPos.put(12, new CMapPosition(48, GameLayer.this.height - 184, 0));
					listPos.put(13, new CMapPosition(366, GameLayer.this.height - 362, 0));
					listPos.put(14, new CMapPosition(253, GameLayer.this.height - 317, 0));
					listPos.put(15, new CMapPosition(466, GameLayer.this.height - 140, 0));
					listPos.put(16, new CMapPosition(633, GameLayer.this.height - 151, 0));
					listPos.put(17, new CMapPosition(747, GameLayer.this.height - 277, 0));
					listPos.put(18, new CMapPosition(647, GameLayer.this.height - 355, 0));
					listPos.put(19, new CMapPosition(699, GameLayer.this.height - 392, 0, (byte) 2));
					listPos.put(20, new CMapPosition(473, GameLayer.this.height - 451, 0));
					listPos.put(21, new CMapPosition(549, GameLayer.this.height - 133, 0, (byte) 1));
					listPos.put(22, new CMapPosition(277, GameLayer.this.height - 164, 2));
					listPos.put(23, new CMapPosition(335, GameLayer.this.height - 164, 2));
					// z here is 4, while other points use 0 or 2. z is stored as given and never
					// derived from x or y.
					listPos.put(90, new CMapPosition(312, GameLayer.this.height - 49, 4));
					listPos.put(91, new CMapPosition(191, GameLayer.this.height - 336, 4));
					listPos.put(92, new CMapPosition(591, GameLayer.this.height - 33, 4));
					listPos.put(93, new CMapPosition(644, GameLayer.this.height - 62, 4));
					break;

				case 3:
					listPos.put(1, new CMapPosition(0, GameLayer.this.height - 445, 0));
					listPos.put(2, new CMapPosition(174, GameLayer.this.height - 357, 0));
					listPos.put(3, new CMapPosition(260, GameLayer.this.height - 449, 0));
					listPos.put(4, new CMapPosition(98, GameLayer.this.height - 261, 2));
					listPos.put(5, new CMapPosition(285, GameLayer.this.height - 302, 0));
					listPos.put(6, new CMapPosition(282, GameLayer.this.height - 217, 0));
					listPos.put(7, new CMapPosition(102, GameLayer.this.height - 59, 0));
					listPos.put(8, new CMapPosition(459, GameLayer.this.height - 217, 0));
					listPos.put(9, new CMapPosition(443, GameLayer.this.height - 301, 0));
					listPos.put(10, new CMapPosition(640, GameLayer.this.height - 399, 0));
					listPos.put(11, new CMapPosition(798, GameLayer.this.height - 480, 0));
					listPos.put(12, new CMapPosition(676, GameLayer.this.height - 96, 0));
					listPos.put(13, new CMapPosition(108, GameLayer.this.height - 381, 0));
					listPos.put(14, new CMapPosition(650, GameLayer.this.height - 280, 0));
					listPos.put(90, new CMapPosition(522, GameLayer.this.height - 83, 0));
					listPos.put(91, new CMapPosition(568, GameLayer.this.height - 111, 0));
					listPos.put(92, new CMapPosition(557, GameLayer.this.height - 374, 0, (byte) 2));
					listPos.put(93, new CMapPosition(263, GameLayer.this.height - 198, 0));
					listPos.put(94, new CMapPosition(219, GameLayer.this.height - 202, 0));
					listPos.put(95, new CMapPosition(233, GameLayer.this.height - 68, 0));
					listPos.put(96, new CMapPosition(216, GameLayer.this.height - 316, 0, (byte) 1));
					break;

				case 4:
					listPos.put(1, new CMapPosition(120, GameLayer.this.height - 177, 0));
					listPos.put(2, new CMapPosition(283, GameLayer.this.height - 87, 0));
					listPos.put(3, new CMapPosition(386, GameLayer.this.height - 38, 0));
					listPos.put(4, new CMapPosition(492, GameLayer.this.height - 60, 0));
					listPos.put(5, new CMapPosition(273, GameLayer.this.height - 60, 0));
					listPos.put(6, new CMapPosition(765, GameLayer.this.height - 115, 0));
					listPos.put(7, new CMapPosition(640, GameLayer.this.height - 170, 0));
					listPos.put(8, new CMapPosition(800, GameLayer.this.height - 259, 0));
					listPos.put(9, new CMapPosition(473, GameLayer.this.height - 262, 0));
					listPos.put(10, new CMapPosition(302, GameLayer.this.height - 179, 0));
					listPos.put(11, new CMapPosition(388, GameLayer.this.height - 301, 0));
					listPos.put(12, new CMapPosition(569, GameLayer.this.height - 303, 0));
					listPos.put(13, new CMapPosition(800, GameLayer.this.height - 431, 0));
					listPos.put(14, new CMapPosition(229, GameLayer.this.height - 391, 0));
					listPos.put(15, new CMapPosition(34, GameLayer.this.height - 479, 0));
					listPos.put(16, new CMapPosition(-60, GameLayer.this.height - 184, 0));
					listPos.put(17, new CMapPosition(62, GameLayer.this.height - 231, 0));
					listPos.put(18, new CMapPosition(-20, GameLayer.this.height - 286, 4));
					listPos.put(19, new CMapPosition(235, GameLayer.this.height - 174, 0));
					listPos.put(20, new CMapPosition(471, GameLayer.this.height - 304, 0));
					listPos.put(90, new CMapPosition(238, GameLayer.this.height - 360, 0, (byte) 2));
					listPos.put(91, new CMapPosition(522, GameLayer.this.height - 461, 0));
					listPos.put(92, new CMapPosition(759, GameLayer.this.height - 44, 0));
					listPos.put(93, new CMapPosition(260, GameLayer.this.height - 239, 4));
					listPos.put(94, new CMapPosition(373, GameLayer.this.height - 111, 4));
					listPos.put(95, new CMapPosition(780, GameLayer.this.height - 70, 0));
					listPos.put(100, new CMapPosition(0, GameLayer.this.height - 294, 0));
					// height - 0 puts this point exactly at y = height.
					listPos.put(101, new CMapPosition(575, GameLayer.this.height - 0, 0));
					listPos.put(102, new CMapPosition(192, GameLayer.this.height - 0, 0));
					listPos.put(103, new CMapPosition(799, GameLayer.this.height - 313, 0));
					listPos.put(104, new CMapPosition(799, GameLayer.this.height - 145, 0));
					listPos.put(105, new CMapPosition(144, GameLayer.this.height - 479, 0));
					break;

				case 5:
					listPos.put(1, new CMapPosition(116, GameLayer.this.height - 490, 0));
					listPos.put(2, new CMapPosition(290, GameLayer.this.height - 399, 0));
					listPos.put(3, new CMapPosition(581, GameLayer.this.height - 253, 0));
					listPos.put(4, new CMapPosition(703, GameLayer.this.height - 159, 0));
					listPos.put(5, new CMapPosition(575, GameLayer.this.height - 66, 0));
					listPos.put(6, new CMapPosition(378, GameLayer.this.height - 40, 0));
					listPos.put(7, new CMapPosition(187, GameLayer.this.height - 62, 0));
					listPos.put(8, new CMapPosition(-40, GameLayer.this.height - 167, 0));
					listPos.put(9, new CMapPosition(128, GameLayer.this.height - 315, 0));
					listPos.put(10, new CMapPosition(-40, GameLayer.this.height - 399, 0));
					listPos.put(11, new CMapPosition(500, GameLayer.this.height - 500, 0));
					listPos.put(12, new CMapPosition(771, GameLayer.this.height - 359, 0));
					listPos.put(90, new CMapPosition(462, GameLayer.this.height - 166, 4));
					listPos.put(91, new CMapPosition(352, GameLayer.this.height - 166, 4, (byte) 1));
					listPos.put(92, new CMapPosition(760, GameLayer.this.height - 43, 4));
					listPos.put(93, new CMapPosition(203, GameLayer.this.height - 242, 4));
					listPos.put(94, new CMapPosition(441, GameLayer.this.height - 298, 0));
					listPos.put(100, new CMapPosition(458, GameLayer.this.height - 0, 0));
					listPos.put(101, new CMapPosition(0, GameLayer.this.height - 231, 0));
					listPos.put(102, new CMapPosition(0, GameLayer.this.height - 318, 0));
					listPos.put(103, new CMapPosition(604, GameLayer.this.height - 0, 0));
					listPos.put(104, new CMapPosition(799, GameLayer.this.height - 218, 0));
					listPos.put(105, new CMapPosition(282, GameLayer.this.height - 480, 0));
					listPos.put(106, new CMapPosition(437, GameLayer.this.height - 480, 0));
					listPos.put(107, new CMapPosition(800, GameLayer.this.height - 298, 0));
					listPos.put(108, new CMapPosition(354, GameLayer.this.height - 0, 0));
					listPos.put(109, new CMapPosition(800, GameLayer.this.height - 239, 0));
					listPos.put(110, new CMapPosition(800, GameLayer.this.height - 299, 0));
					listPos.put(111, new CMapPosition(225, GameLayer.this.height - 0, 0));
					break;

				case 6:
					listPos.put(1, new CMapPosition(203, GameLayer.this.height - 490, 0));
					listPos.put(2, new CMapPosition(415, GameLayer.this.height - 405, 0));
					listPos.put(3, new CMapPosition(595, GameLayer.this.height - 306, 0));
					listPos.put(4, new CMapPosition(769, GameLayer.this.height - 201, 0));
					listPos.put(5, new CMapPosition(358, GameLayer.this.height - 15, 0));
					listPos.put(6, new CMapPosition(192, GameLayer.this.height - 103, 0));
					listPos.put(7, new CMapPosition(20, GameLayer.this.height - 197, 0));
					// This point is (0, height, 0), the corner where both x and the offset are 0.
					listPos.put(8, new CMapPosition(0, GameLayer.this.height - 0, 0));
					listPos.put(9, new CMapPosition(771, GameLayer.this.height - 359, 0));
					listPos.put(10, new CMapPosition(376, GameLayer.this.height - 191, 0));
					listPos.put(11, new CMapPosition(569, GameLayer.this.height - 94, 0));
					listPos.put(12, new CMapPosition(267, GameLayer.this.height - 344, 0));
					listPos.put(90, new CMapPosition(154, GameLayer.this.height - 360, 0));
					listPos.put(91, new CMapPosition(264, GameLayer.this.height - 413, 0));
					listPos.put(92, new CMapPosition(722, GameLayer.this.height - 152, 0));
					listPos.put(100, new CMapPosition(227, GameLayer.this.height - 0, 0));
					listPos.put(101, new CMapPosition(799, GameLayer.this.height - 288, 0));
					listPos.put(102, new CMapPosition(799, GameLayer.this.height - 345, 0));
					listPos.put(103, new CMapPosition(121, GameLayer.this.height - 0, 0));
					listPos.put(104, new CMapPosition(0, GameLayer.this.height - 81, 0));
					listPos.put(105, new CMapPosition(799, GameLayer.this.height - 479, 0));
					listPos.put(106, new CMapPosition(692, GameLayer.this.height - 479, 0));
					listPos.put(107, new CMapPosition(0, GameLayer.this.height - 135, 0));
					break;

				case 7:
					// Every point on map 7 except 11 to 14 uses z = 2, and map 7 defines no 90s or
					// 100s ids.
					listPos.put(1, new CMapPosition(90, GameLayer.this.height - 23, 2));
					listPos.put(2, new CMapPosition(339, GameLayer.this.height - 138, 2));
					listPos.put(3, new CMapPosition(516, GameLayer.this.height - 223, 2));
					listPos.put(4, new CMapPosition(920, GameLayer.this.height - 390, 2));
					listPos.put(5, new CMapPosition(920, GameLayer.this.height - 500, 2));
					listPos.put(6, new CMapPosition(428, GameLayer.this.height - 285, 2));
					listPos.put(7, new CMapPosition(248, GameLayer.this.height - 208, 2));
					listPos.put(8, new CMapPosition(1, GameLayer.this.height - 40, 2));
					listPos.put(9, new CMapPosition(820, GameLayer.this.height - 435, 2));
					listPos.put(10, new CMapPosition(60, GameLayer.this.height - 46, 2));
					// dir 3 on a base point appears only on map 7, matching the dir used by the
					// stage-7 extras below.
					listPos.put(11, new CMapPosition(29, GameLayer.this.height - 221, 0, (byte) 3));
					listPos.put(12, new CMapPosition(35, GameLayer.this.height - 446, 0));
					listPos.put(13, new CMapPosition(446, GameLayer.this.height - 439, 0));
					listPos.put(14, new CMapPosition(239, GameLayer.this.height - 338, 0));
					break;

				case 8:
					listPos.put(1, new CMapPosition(-20, GameLayer.this.height - 139, 0));
					listPos.put(2, new CMapPosition(120, GameLayer.this.height - 113, 0));
					listPos.put(3, new CMapPosition(224, GameLayer.this.height + 20, 0));
					listPos.put(4, new CMapPosition(315, GameLayer.this.height - 208, 0));
					listPos.put(5, new CMapPosition(353, GameLayer.this.height - 233, 0));
					// Ids 6 and 8 are never put for map 8. A lookup of either finds nothing set by
					// this case unless an earlier call left an entry under that key.
					listPos.put(7, new CMapPosition(133, GameLayer.this.height - 348, 0));
					listPos.put(9, new CMapPosition(493, GameLayer.this.height - 116, 0));
					// Points 3 and 10 both use height + 20, so both lie beyond height.
					listPos.put(10, new CMapPosition(495, GameLayer.this.height + 20, 0));
					listPos.put(11, new CMapPosition(-20, GameLayer.this.height - 348, 0));
					listPos.put(12, new CMapPosition(444, GameLayer.this.height - 279, 0));
					listPos.put(13, new CMapPosition(624, GameLayer.this.height - 278, 0));
					listPos.put(14, new CMapPosition(624, GameLayer.this.height - 388, 0));
					listPos.put(15, new CMapPosition(442, GameLayer.this.height - 388, 0));
					listPos.put(16, new CMapPosition(810, GameLayer.this.height - 170, 0));
					listPos.put(17, new CMapPosition(272, GameLayer.this.height - 490, 0));
					// All of map 8's 90s points use dir 1. Its other points keep the default 0.
					listPos.put(90, new CMapPosition(77, GameLayer.this.height - 49, 0, (byte) 1));
					listPos.put(91, new CMapPosition(52, GameLayer.this.height - 275, 0, (byte) 1));
					listPos.put(92, new CMapPosition(381, GameLayer.this.height - 140, 0, (byte) 1));
					listPos.put(93, new CMapPosition(700, GameLayer.this.height - 158, 0, (byte) 1));
					break;
			}

			// Extra positions used only in stage 7
			if (m_nStageNum == 7) {
				// This checks m_nStageNum, not nMapNum, so m_nStageNum must be set before the
				// call. These six points are added for whichever map was just loaded. Ids 51 to 56
				// are not used by any map case above, so they never overwrite a map point.
				listPos.put(51, new CMapPosition(594, GameLayer.this.height - 313, 2, (byte) 3));
				listPos.put(52, new CMapPosition(468, GameLayer.this.height - 260, 2, (byte) 3));
				listPos.put(53, new CMapPosition(115, GameLayer.this.height - 82, 2, (byte) 3));
				listPos.put(54, new CMapPosition(351, GameLayer.this.height - 206, 2, (byte) 3));
				listPos.put(55, new CMapPosition(454, GameLayer.this.height - 270, 2, (byte) 3));
				listPos.put(56, new CMapPosition(715, GameLayer.this.height - 391, 2, (byte) 3));
			}

		}
	}

}
