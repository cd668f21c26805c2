/*
 * Orders version strings by their dot-separated numbers, giving natural ascending order: "1.2"
 * sorts before "1.10", and "1.2" before "1.2.0". Empty input, or input with no number left after
 * cleaning, compares equal to anything.
 */
package com.app.beautycam.service.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VersionComparator implements Comparator<String> {
	
	@Override
	public int compare(String obj1, String obj2) {
		// compareVersions returns the sign of its second argument minus its first, so negating it
		// gives the sign of obj1 minus obj2.
		return -compareVersions(obj1, obj2);
	}

	/**
	 * Сравнить две версии. Если версия локального приложения больше серверной - значит обновление не требуется.
	 */
	private int compareVersions(String versionServer, String versionLocal) {
		if (TextUtils.isEmpty(versionLocal) || TextUtils.isEmpty(versionServer)) {
			//если хоть одна из версий не определена, обновление не требуется
			return 0;
		}

		int[] allDigitsServer = versionToDigits(versionServer);
		int[] allDigitsLocal = versionToDigits(versionLocal);
		if (allDigitsServer == null || allDigitsLocal == null) {
			//если хоть одна из версий содержит ошибки, обновление не требуется
			return 0;
		}

		int sizeLocal = allDigitsLocal.length;
		int sizeServer = allDigitsServer.length;
		// Parts are compared one by one; when all shared parts match, the version with more parts
		// is the larger.
		int min = Math.min(sizeLocal, sizeServer);
		if (min > 0) {
			for (int i = 0; i < min; ++i) {
				int digitLocal = allDigitsLocal[i];
				int digitServer = allDigitsServer[i];
				if (digitLocal < digitServer) {
					return -1;
				}
				if (digitLocal > digitServer) {
					return 1;
				}
			}

			if (sizeLocal < sizeServer) {
				return -1;
			}
			if (sizeLocal > sizeServer) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Преобразовать список в массив целых чисел.
	 */
	private int[] getValuesFromList(List<Integer> strings) {
		if (strings == null) {
			return null;
		}
		if (strings.size() == 0) {
			return new int[0];
		}

		int[] ints = new int[strings.size()];
		for (int i = 0; i < ints.length; ++i) {
			Integer val = strings.get(i);
			if (val == null) {
				ints[i] = 0;
			} else {
				ints[i] = val;
			}
		}
		
		return ints;
	}

	private Integer parseIntQuiet(String source) {
		Integer result = null;
		try {
			result = Integer.parseInt(source);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return result;		
	}

	private int[] versionToDigits(String version) {
		if (TextUtils.isEmpty(version)) {
			//если версия не определена, обновление не требуется
			return null;
		}
	
		// Everything but digits and dots is dropped, so "v2.10.1" becomes "2.10.1" and then [2,
		// 10, 1].
		version = version.replaceAll("[^\\d\\.]", "");
		String[] numbers = version.split("\\.");
		if (numbers == null || numbers.length == 0) {
			return null;
		}

		List<Integer> ints = new ArrayList<Integer>();
		// Empty parts are skipped, so "1..2" gives [1, 2]; a part too large for int fails to parse
		// and is dropped as well.
		for (String snumber : numbers) {
			if (!TextUtils.isEmpty(snumber)) {
				Integer inumber = parseIntQuiet(snumber);
				if (inumber != null) {
					ints.add(inumber);
				}
			}
		}

		return ints.size() > 0 ? getValuesFromList(ints): null;
	}
	
}
