/*
 * Translates between integer key codes and pairs of small integers, in both directions, using two
 * lookup tables and a switch. translateCode maps raw numeric codes to key codes, and the secondary
 * table is built partly from its results for codes 300 to 427. Each table is built by the first
 * lookup that needs it and kept in a static field for every later call. The lookup methods scan a
 * table for an entry whose pair matches the query and return that entry's key. If no entry
 * matches, they return index0 + 10000 when index1 is 6, and -999 otherwise.
 */
package com.melvivan.utman.hjdevice;

import android.util.SparseArray;

import com.melvivan.utman.hjdevice.packet.v1.parser.IntPair;

/**
 * All members are static, so the class holds no per-instance state and is used only through its
 * static methods.
 */
public class KeyCodeMap {

    /**
     * Stays null until the first lookupPrimaryKey call. SparseArray keeps its keys sorted
     * ascending, so index-based iteration visits entries in key order, not in the order they were
     * appended.
     */
    private static SparseArray<IntPair> primaryTable = null;
    /**
     * Built on the first lookupSecondaryKey call and then reused, in the same sorted key order as
     * the primary table.
     */
    private static SparseArray<IntPair> secondaryTable = null;

    private static void ensurePrimaryTable() {
        // The null check means the builder runs once, and later calls reuse the same table.
        if(primaryTable == null) primaryTable = buildPrimaryTable();
    }
    private static void ensureSecondaryTable() {
        if(secondaryTable == null) secondaryTable = buildSecondaryTable();
    }

    /**
     * Holds 28 hand-written entries whose first values are 0 to 3, then a -999 entry, then the
     * common entries, 40 in all. Within one first value each second value is a distinct single
     * bit, so first value 0 uses all of 0x01 to 0x80.
     */
    private static SparseArray<IntPair> buildPrimaryTable() {
        // 29 is only the initial capacity. SparseArray grows when the common entries push the
        // count past it.
        SparseArray<IntPair> table = new SparseArray<>(29);
        table.append(0x4E, new IntPair(0, 0x01));
        table.append(0x4F, new IntPair(0, 0x02));
        table.append(0x50, new IntPair(0, 0x04));
        table.append(0x51, new IntPair(0, 0x08));
        table.append(0x52, new IntPair(0, 0x10));
        table.append(0x53, new IntPair(0, 0x20));
        // For first value 1 the bits run downward here: 0x5c gets 0x08 and 0x5f gets 0x01, while
        // 0x6a to 0x6d continue upward from 0x10.
        table.append(0x5c, new IntPair(1, 0x08));
        table.append(0x5d, new IntPair(1, 0x04));
        table.append(0x5e, new IntPair(1, 0x02));
        table.append(0x5f, new IntPair(1, 0x01));
        table.append(0x60, new IntPair(0, 0x80));
        table.append(0x61, new IntPair(0, 0x40));

        table.append(0x6a, new IntPair(1, 0x10));
        table.append(0x6b, new IntPair(1, 0x20));
        table.append(0x6c, new IntPair(1, 0x40));
        table.append(0x6d, new IntPair(1, 0x80));
        table.append(0x6e, new IntPair(2, 0x01));
        table.append(0x6f, new IntPair(2, 0x02));
        // First value 2 also runs in reverse for these keys: 0x77 gets 0x80 and 0x7c gets 0x04.
        table.append(0x77, new IntPair(2, 0x80));
        table.append(0x78, new IntPair(2, 0x40));
        table.append(0x79, new IntPair(2, 0x20));
        table.append(0x7a, new IntPair(2, 0x10));
        table.append(0x7b, new IntPair(2, 0x08));
        table.append(0x7c, new IntPair(2, 0x04));
        table.append(0x83, new IntPair(3, 0x01));
        table.append(0x84, new IntPair(3, 0x02));
        table.append(0x85, new IntPair(3, 0x04));
        table.append(0x86, new IntPair(3, 0x08));

        // append with a key below the current largest falls back to a sorted insert, so this entry
        // sorts first. A table match on (0xFF, 0xFF) therefore returns -999, the same value as a
        // miss.
        table.append(-999, new IntPair(0xFF, 0xFF));

        // The common keys are mostly smaller than 0x4E, but append still places them in sorted
        // position.
        addCommonEntries(table);

        return table;
    }

    /**
     * Holds eight hand-written keys under first value 1, then one entry for each code from 300 to
     * 427 that translateCode maps, then the common entries.
     */
    private static SparseArray<IntPair> buildSecondaryTable() {
        SparseArray<IntPair> table = new SparseArray<>(120);
        // These eight keys get bits 0x01 to 0x80 in this order. KeyIndexMap gives the same keys
        // indexes 0xE0 to 0xE7 in the same order, so 0x83 is bit 0x01 here and index 0xE0 there.
        // translateCode maps codes 290 to 297 to these same keys in this order.
        table.append(0x83, new IntPair(1, 0x01));
        table.append(0x77, new IntPair(1, 0x02));
        table.append(0x85, new IntPair(1, 0x04));
        table.append(0x84, new IntPair(1, 0x08));
        table.append(0x8a, new IntPair(1, 0x10));
        table.append(0x82, new IntPair(1, 0x20));
        table.append(0x87, new IntPair(1, 0x40));
        table.append(0x88, new IntPair(1, 0x80));

        // 0x12c is 300, so codes 300 to 427 are tried. translateCode has no case for 300-303, 350,
        // 400 or 402-427, so 96 entries are added, for offsets 4-49, 51-99 and 101. For example, i
        // = 4 gives code 304, which translates to 107, so key 107 gets (0, 4).
        for(int i = 0; i < 0x80; ++i) {
            int keyValue = translateCode(0x12c + i);
            // Without this check, every unmapped code would write to the single key -999, each one
            // replacing the last.
            if (keyValue == -999) continue;
            // The 96 keys are 65 to 118, 120 to 129, 134, 137 and 139 to 168, with no repeats.
            // None of them equals one of the eight keys above or a common key, so nothing is
            // overwritten.
            table.append(keyValue, new IntPair(0, i));
        }

        addCommonEntries(table);

        return table;
    }

    /**
     * Adds keys that both tables share, under first values 4, 5 and 7. Each builder calls this
     * last, so a common key that matched an earlier key would replace that entry; none of the
     * shown keys clash.
     */
    private static void addCommonEntries(SparseArray<IntPair> table) {
        table.append(0x19, new IntPair(4, 0x01));
        table.append(0x1A, new IntPair(4, 0x02));
        table.append(0x1B, new IntPair(4, 0x04));

        // This continues the bits of first value 4 from 0x08 after 0x19 to 0x1B took 0x01 to 0x04,
        // so 0x19 to 0x1B and 0x22 to 0x26 use all eight bits.
        table.append(0x22, new IntPair(4, 0x08));
        table.append(0x23, new IntPair(4, 0x10));
        table.append(0x24, new IntPair(4, 0x20));
        table.append(0x25, new IntPair(4, 0x40));
        table.append(0x26, new IntPair(4, 0x80));

        table.append(0x1C, new IntPair(5, 0x01));
        // 0xFF covers all eight bits of first value 5, including the 0x01 given to 0x1C.
        table.append(0x1D, new IntPair(5, 0xFF));
        // 0x2714 is 10004. Its pair uses first value 7, which is separate from the index1 == 6
        // fallback in the lookups, where (6, 4) would also give 10004.
        table.append(0x2714, new IntPair(7, 0x00));
    }

    /**
     * Scans the entries by index, which is ascending key order, and returns the key of the first
     * entry whose pair matches. If several pairs match, the smallest key wins. Each call costs
     * time in proportion to the table size.
     */
    public static int lookupPrimaryKey(int index1, int index0) {
        ensurePrimaryTable();
        for(int i = 0; i < primaryTable.size(); ++i) {
            IntPair pair = primaryTable.valueAt(i);
            if(pair.matches(index1, index0)) return primaryTable.keyAt(i);
        }
        // Reached only when no entry matched. For example, (6, 5) returns 10005, and any other
        // miss returns -999.
        if(index1 == 6) return index0 + 10000;
        return -999;
    }

    /**
     * Works like lookupPrimaryKey, with the same ascending scan and the same fallback, but over
     * the secondary table, whose first value 0 holds translated offsets rather than bits.
     */
    public static int lookupSecondaryKey(int index1, int index0) {
        ensureSecondaryTable();
        for(int i = 0; i < secondaryTable.size(); ++i) {
            IntPair pair = secondaryTable.valueAt(i);
            if(pair.matches(index1, index0)) return secondaryTable.keyAt(i);
        }
        if(index1 == 6) return index0 + 10000;
        return -999;
    }

    // Returns -999 for codes without a mapping.
    public static int translateCode(int v){
        // Maps each listed input to one key code. Some outputs are shared, for example 6 and 522
        // both give 8, so the mapping cannot be reversed uniquely across its whole range. Inputs
        // 33-36, 601, 602, 617 and 619 give negative results from -1 to -4.
        switch(v) {
            case 0:
                return 10;
            case 1:
                return 13;
            case 2:
                return 11;
            case 3:
                return 0;
            case 4:
                return 3;
            case 5:
                return 1;
            case 6:
                return 8;
            case 7:
                return 9;
            case 8:
                return 14;
            case 9:
                return 15;
            case 10:
                return 2;
            case 11:
                return 4;
            case 12:
                return 7;
            case 13:
                return 5;
            case 14:
                return 6;
            case 15:
                return 12;
            case 16:
                return 18;
            case 17:
                return 19;
            case 18:
                return 16;
            case 19:
                return 17;
            case 20:
                return 22;
            case 21:
                return 23;
            case 22:
                return 20;
            case 23:
                return 21;
            case 33:
                return -1;
            case 34:
                return -2;
            case 35:
                return -3;
            case 36:
                return -4;
            case 101:
                return 31;
            case 102:
                return 30;
            case 103:
                return 33;
            case 104:
                return 32;
            case 105:
                return 24;
            case 106:
                return 25;
            case 107:
                return 26;
            case 108:
                return 27;
            case 109:
                return 34;
            case 110:
                return 35;
            case 111:
                return 36;
            case 112:
                return 37;
            case 113:
                return 38;
            case 200:
                return 50;
            case 201:
                return 54;
            case 202:
                return 55;
            case 203:
                return 56;
            case 204:
                return 51;
            case 205:
                return 57;
            case 206:
                return 48;
            case 207:
                return 60;
            case 208:
                return 53;
            case 209:
                return 52;
            case 210:
                return 49;
            case 211:
                return 63;
            case 212:
                return 62;
            case 213:
                return 47;
            case 214:
                return 64;
            case 215:
                return 59;
            case 216:
                return 58;
            case 217:
                return 61;
            // Codes 290 to 297 fall below the 300 where the table-building loops start, so only
            // direct callers reach them. Their outputs are the eight keys hand-coded in the
            // secondary table.
            case 290:
                return 131;
            case 291:
                return 119;
            case 292:
                return 133;
            case 293:
                return 132;
            case 294:
                return 138;
            case 295:
                return 130;
            case 296:
                return 135;
            case 297:
                return 136;
            // Codes 304 to 401 are the range the table builders actually read. Each output in that
            // range is distinct, so reverse maps built from it have one entry per output.
            case 304:
                return 107;
            case 305:
                return 124;
            case 306:
                return 122;
            case 307:
                return 109;
            case 308:
                return 95;
            case 309:
                return 110;
            case 310:
                return 111;
            case 311:
                return 112;
            case 312:
                return 100;
            case 313:
                return 113;
            case 314:
                return 114;
            case 315:
                return 115;
            case 316:
                return 126;
            case 317:
                return 125;
            case 318:
                return 101;
            case 319:
                return 102;
            case 320:
                return 93;
            case 321:
                return 96;
            case 322:
                return 108;
            case 323:
                return 97;
            case 324:
                return 99;
            case 325:
                return 123;
            case 326:
                return 94;
            case 327:
                return 121;
            case 328:
                return 98;
            case 329:
                return 120;
            case 330:
                return 79;
            case 331:
                return 80;
            case 332:
                return 81;
            case 333:
                return 82;
            case 334:
                return 83;
            case 335:
                return 84;
            case 336:
                return 85;
            case 337:
                return 86;
            case 338:
                return 87;
            case 339:
                return 88;
            case 340:
                return 118;
            case 341:
                return 65;
            case 342:
                return 91;
            case 343:
                return 92;
            case 344:
                return 134;
            case 345:
                return 89;
            case 346:
                return 90;
            case 347:
                return 103;
            case 348:
                return 104;
            case 349:
                return 105;
            case 351:
                return 116;
            case 352:
                return 117;
            case 353:
                return 78;
            case 354:
                return 127;
            case 355:
                return 128;
            case 356:
                return 129;
            case 357:
                return 106;
            case 358:
                return 66;
            case 359:
                return 67;
            case 360:
                return 68;
            case 361:
                return 69;
            case 362:
                return 70;
            case 363:
                return 71;
            case 364:
                return 72;
            case 365:
                return 73;
            case 366:
                return 74;
            case 367:
                return 75;
            case 368:
                return 76;
            case 369:
                return 77;
            case 370:
                return 144;
            case 371:
                return 145;
            case 372:
                return 146;
            case 373:
                return 147;
            case 374:
                return 148;
            case 375:
                return 149;
            case 376:
                return 150;
            case 377:
                return 151;
            case 378:
                return 152;
            case 379:
                return 142;
            case 380:
                return 141;
            case 381:
                return 140;
            case 382:
                return 139;
            case 383:
                return 153;
            case 384:
                return 154;
            case 385:
                return 155;
            case 386:
                return 156;
            case 387:
                return 157;
            case 388:
                return 143;
            case 389:
                return 164;
            case 390:
                return 165;
            case 391:
                return 166;
            case 392:
                return 161;
            case 393:
                return 162;
            case 394:
                return 163;
            case 395:
                return 158;
            case 396:
                return 159;
            case 397:
                return 160;
            case 398:
                return 167;
            case 399:
                return 168;
            case 401:
                return 137;
            // From 508 onward the outputs repeat values already used for lower inputs, for example
            // 508 gives 14 like input 8.
            case 508:
                return 14;
            case 509:
                return 15;
            case 510:
                return 6;
            case 511:
                return 7;
            case 512:
                return 4;
            case 513:
                return 5;
            case 514:
                return 11;
            case 515:
                return 12;
            case 516:
                return 201;
            case 517:
                return 200;
            case 518:
                return 204;
            case 519:
                return 2;
            case 520:
                return 1;
            case 521:
                return 3;
            case 522:
                return 8;
            case 523:
                return 9;
            case 525:
                return 202;
            case 526:
                return 203;
            case 600:
                return 14;
            case 601:
                return -2;
            case 602:
                return -4;
            case 603:
                return 6;
            case 604:
                return 5;
            case 605:
                return 7;
            case 606:
                return 4;
            case 607:
                return 13;
            case 608:
                return 10;
            case 609:
                return 8;
            case 610:
                return 9;
            case 617:
                return -3;
            case 618:
                return 15;
            case 619:
                return -1;
            case 620:
                return 0;
            case 621:
                return 1;
            case 622:
                return 2;
            case 623:
                return 3;
            case 624:
                return 11;
            case 625:
                return 12;
            case 650:
                return 110;
            case 651:
                return 111;
            case 652:
                return 124;
            case 653:
                return 123;
            case 654:
                return 122;
            case 655:
                return 121;
            case 656:
                return 120;
            case 657:
                return 119;
            case 658:
                return 95;
            case 659:
                return 94;
            case 660:
                return 93;
            case 661:
                return 92;
            case 662:
                return 106;
            case 663:
                return 107;
            case 664:
                return 108;
            case 665:
                return 109;
            case 666:
                return 78;
            case 667:
                return 79;
            case 668:
                return 80;
            case 669:
                return 81;
            case 670:
                return 82;
            case 671:
                return 83;
            case 672:
                return 97;
            case 673:
                return 96;
            case 674:
                return 131;
            case 675:
                return 132;
            case 676:
                return 133;
            case 677:
                return 134;
        }

        // Any input with no case ends here, including every negative input and every value between
        // the listed groups.
        return -999;
    }

}
