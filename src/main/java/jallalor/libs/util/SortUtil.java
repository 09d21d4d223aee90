/*
 * Sorts a copy of a string array into natural order with bubble sort, leaving the input as it was.
 */
package jallalor.libs.util;

public class SortUtil {

  /**
   * 冒泡排序，返回排好序的新数组
   */
  public static String[] bubbleSort(String[] originalArray) {
    String[] array = originalArray.clone();
    for (int i = 0; i < array.length - 1; i++) {
      for (int j = 0; j < array.length - 1 - i; j++) {
        // Swapping only on > 0 keeps equal strings in their order. The comparison is
        // lexicographic, so "10" sorts before "9".
        if (array[j].compareTo(array[j + 1]) > 0) {
          String temp = array[j];
          array[j] = array[j + 1];
          array[j + 1] = temp;
        }
      }
    }
    return array;
  }
}
