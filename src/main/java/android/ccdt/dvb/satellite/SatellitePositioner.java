/*
 * Computes a two-value angle command from site and satellite coordinates, and finds the lowest
 * positioner number not yet used in the networks table. The angle code is pure arithmetic with no
 * shared state. The positioner search reads network rows in ascending Positioner order and stops
 * at the first gap.
 */
package android.ccdt.dvb.satellite;

import android.ccdt.dvb.data.DiseqcType;
import android.ccdt.dvb.provider.Program;
import android.ccdt.utils.DvbLog;
import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

public final class SatellitePositioner {
	private static DvbLog sLog = new DvbLog(SatellitePositioner.class);
	// fractional-degree codes, indexed by tenths of a degree
	static final int[] DiseqcDecimalAngleLUT = { 0x00,
	0x02,
	0x03,
	0x05,
	0x06,
	0x08,
	0x0a,
	0x0b,
	0x0d,
	0x0e,
	0x00,
	};

	/**
	 * Coordinates arrive in thousandths of a degree. The result is {high, low}: high is a sign
	 * base plus whole sixteen-degree steps, and low carries whole degrees times 16 plus a table
	 * code for the tenths.
	 */
	public static int[] calcDiseqcAnglarPositionCmd(DiseqcType diseqcType, int locLongitude, int locLatitude,
			int satLongitude) {
		int[] CMD = new int[2];

		double GSLon = (double) locLongitude / 1000;
		double GSLat = (double) locLatitude / 1000;
		double SatLon = (double) satLongitude / 1000;

		// calculate satellite pointer angle.
		double AF = 6378.1 * Math.sin(GSLat / 57.29577951308232);
		double AF2 = AF * AF;
		double BF = 6378.1 * Math.cos(GSLat / 57.29577951308232);
		double BF2 = BF * BF;
		double AD = Math.sqrt((42164.2 - BF) * (42164.2 - BF) + (6378.1 * Math.sin(GSLat / 57.29577951308232))
				* (6378.1 * Math.sin(GSLat / 57.29577951308232)));
		double AD2 = AD * AD;
		double AC = Math.sqrt(1777819761.6399999 + BF2 - 84328.4
				* (6378.1 * Math.cos(GSLat / 57.29577951308232))
				* (Math.cos((GSLon - SatLon) / 57.29577951308232)) + AF2);
		double AC2 = AC * AC;
		double ADAC = AD * AC;
		double CD = Math.sqrt(3555639523.2799997 - 3555639523.2799997
				* (Math.cos((GSLon - SatLon) / 57.29577951308232)));
		double CD2 = CD * CD;
		// By the law of cosines, this is the angle between sides AD and AC, found from the three
		// side lengths.
		double Rad = Math.acos((AD2 + AC2 - CD2) / (2 * ADAC));
		double Azimuth = Rad * 57.29577951308232;

		// The angle is negated except when the satellite longitude is lower than the site's in the
		// north, or higher in the south. The two checks below flip it again near the plus or minus
		// 89.9 limits.
		if (!(((SatLon < GSLon) && (GSLat > 0)) || ((SatLon > GSLon) && (GSLat < 0)))) {
			Azimuth = -Azimuth;
		}

		if ((SatLon < -89.90000000) && (GSLat > 0)) {
			Azimuth = -Azimuth;
		}

		if ((SatLon > 89.90000000) && (GSLat < -89.90000000)) {
			Azimuth = -Azimuth;
		}

		// Negative angles use base 0xe0 and others 0xd0. Example: -20.35 becomes 20.35 with base
		// 0xe0.
		if (Azimuth < 0) {
			Azimuth = -Azimuth;
			CMD[0] = 0xe0;
		} else {
			CMD[0] = 0xd0;
		}

		// Continuing the example: 20.35 exceeds 16 once, so the high value becomes 0xe1 and the
		// angle becomes 4.35.
		while (Azimuth > 16) {
			CMD[0]++;
			Azimuth = Azimuth - 16;
		}

		// Then four whole degrees add 4 × 16 = 64 to the low value, leaving about 0.35.
		while (Azimuth >= 1) {
			CMD[1] = CMD[1] + 16;
			Azimuth = Azimuth - 1;
		}

		// add the fractional part, looked up by tenths of a degree
		CMD[1] = CMD[1] + DiseqcDecimalAngleLUT[(int) (Azimuth * 1000) / 100];

		sLog.LOGD("calculateAngle(), diseqcType=" + diseqcType + ", locLongitude=" + locLongitude
				+ ", locLatitude=" + locLatitude + ", satLongitude=" + satLongitude + ", CMD={" + CMD[0] + ", "
				+ CMD[1] + "}");
		return new int[] { CMD[0], CMD[1] };
	}

	/**
	 * Returns the smallest positive positioner number not yet seen in the networks table, or -1
	 * for a null context or an empty table.
	 */
	public static int getIdlePositioner(Context context) {
		// get all available positioner.
		int curPostioner = -1;
		if (context == null) {
			sLog.LOGE("getIdlePositioner(), invalid param! context=" + context);
		} else {
			String[] projection = { "Positioner" };
			Cursor cur = context.getContentResolver().query(Program.URI.TABLE_NETWORKS, projection, null,
					null, "Positioner ASC");
			if (cur == null || !cur.moveToFirst()) {
				sLog.LOGE("getIdlePositioner(), no network exist! cur=" + cur);
				if (cur != null) {
					cur.close();
				}
				return curPostioner;
			}

			// Counting starts at 1. Example: rows 0, 1, 1, 2, 4 skip 0, advance to 2 on 1, skip
			// the repeated 1, advance to 3 on 2, then stop at 4 and return 3.
			curPostioner = 1;
			Set<Integer> scannedPosi = new HashSet<Integer>();
			int posiIndex = cur.getColumnIndex("Positioner");
			do {
				int dstPositioner = cur.getInt(posiIndex);
				// Values below 1 and repeated numbers are skipped, so neither ends the scan.
				if (dstPositioner > 0 && !scannedPosi.contains(dstPositioner)) {
					scannedPosi.add(dstPositioner);
					if (dstPositioner == curPostioner) {
						curPostioner++;
					} else {
						// The ascending sort means the first unmatched positive value marks a gap,
						// so the current count is free.
						break;
					}
				}
			} while (cur.moveToNext());
			cur.close();
			sLog.LOGD("getIdlePositioner(), get idle positioner: " + curPostioner);
		}
		return curPostioner;
	}

	public static boolean enforceReconfigDiseqc(Context context, int networkKey) {
		// no reconfiguration is performed; always reports success.
		return true;
	}
}
