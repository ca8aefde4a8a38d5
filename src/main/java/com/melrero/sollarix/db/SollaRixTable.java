/*
 * Builds SQLite CREATE TABLE statements and column-name arrays for four tables, taking each
 * table's columns from its nested enum in declaration order. getCreateSql and getColums walk the
 * same enum, so a column's index in the array matches its position in the table. Adding a column
 * means adding an enum constant, and its SQL type then comes from the name rules in
 * appandColumSql. Because the statement uses IF NOT EXISTS, a new constant does not reach a table
 * that already exists.
 */
package com.melrero.sollarix.db;

import java.util.ArrayList;
import java.util.List;

public enum SollaRixTable {
	User, Device, DeviceOfUser, MeasureData;
	public static String getCreateSql(SollaRixTable table) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS " + table + "(");
		switch (table) {
		case User:
			for (UserColums c : UserColums.values()) {
				appandColumSql(sql, c.toString());
			}
			break;
		case Device:
			for (DeviceColums c : DeviceColums.values()) {
				appandColumSql(sql, c.toString());
			}
			break;
		case DeviceOfUser:
			for (DeviceOfUserColums c : DeviceOfUserColums.values()) {
				appandColumSql(sql, c.toString());
			}

			break;
		case MeasureData:
			for (MeasureDataColums c : MeasureDataColums.values()) {
				appandColumSql(sql, c.toString());
			}
			break;

		default:
			break;
		}
		sql.append(")");
		return sql.toString();
	}

	private static StringBuffer appandColumSql(StringBuffer sql, String colum) {
		// No comma goes right after the opening parenthesis, so the first column has none and each
		// later one is preceded by one. For example, DeviceOfUser gives "(id ... ,userid TEXT
		// DEFAULT '' ,deviceid ...".
		if (!sql.toString().endsWith("("))
			sql.append(",");
		// Types are chosen by exact column name. id becomes the autoincrement key, state an
		// integer defaulting to 0, and the listed time columns a local-time timestamp. house, room
		// and portrait become TEXT with the unnamed default, and every other column, age and
		// weight included, becomes TEXT defaulting to an empty string.
		if (("id".equals(colum))) {
			sql.append(colum
					+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ");
		} else if ("state".equals(colum)) {
			sql.append(colum + " INTEGER NOT NULL DEFAULT 0 ");
		} else if (("addTime".equals(colum)) || ("adddate".equals(colum))
				|| ("bindtime".equals(colum)) || ("time".equals(colum))
				|| ("alterTime".equals(colum))
				|| ("onlinetime".equals(colum))
				|| ("alterdate".equals(colum))) {
			sql.append(colum
					+ " TIMESTAMP default  (datetime('now', 'localtime')) ");
		} else if (("house".equals(colum)) || ("room".equals(colum))
				|| ("portrait".equals(colum))) {
			sql.append(colum + " TEXT DEFAULT '未命名' ");
		} else {
			sql.append(colum + " TEXT DEFAULT '' ");
		}
		return sql;
	}

	public static String[] getColums(SollaRixTable table) {
		List<String> list = new ArrayList<String>();
		switch (table) {
		case User:
			for (UserColums c : UserColums.values()) {
				list.add(c.toString());
			}
			break;
		case Device:
			for (DeviceColums c : DeviceColums.values()) {
				list.add(c.toString());
			}
			break;
		case DeviceOfUser:
			for (DeviceOfUserColums c : DeviceOfUserColums.values()) {
				list.add(c.toString());
			}
			break;
		case MeasureData:
			for (MeasureDataColums c : MeasureDataColums.values()) {
				list.add(c.toString());
			}
			break;

		default:
			break;
		}
		// Copies the list into an array of the same length, keeping enum order.
		String[] s = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			s[i] = list.get(i);
		}
		return s;
	}

	public enum UserColums {
		id, userid, parentid, passwd, name, role, age, height, weight, gender, addTime, alterTime, portrait, state
	}

	public enum DeviceColums {
		id, deviceid, name, manufacturer, description, image, type, affiliation, house, room, conntype, account, passwd, onlinetime, adddate, alterdate, state
	}

	public enum DeviceOfUserColums {
		id, userid, deviceid, bindtime, state
	}

	public enum MeasureDataColums {
		id, userid, deviceid, data, time, tag, state
	}
}
