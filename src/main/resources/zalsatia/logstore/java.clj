(ns zalsatia.logstore.java
  "Behaviour of ZalsaTia.LogStore_2; each Map method whose lgs-* function is left unbound falls
  back to LogStoreMap."
  (:require [clojure.string :as str])
  (:import (java.nio ByteBuffer)
           (java.nio.charset StandardCharsets)
           (java.util LinkedHashMap)
           (java.util.zip CRC32)
           (ZalsaTia.LogStore LGSChecksumException LGSFormatException)))

(defn- crc32 [^String s]
  (let [c (CRC32.)]
    (.update c (.getBytes s StandardCharsets/UTF_8))
    (.getValue c)))

(defn lgs-init
  "Reads records, one a line, KEY TAB MESSAGE TAB CRC, where CRC is the CRC32 of the UTF-8 bytes
  of KEY TAB MESSAGE as 8 hex digits, from a String or from a ByteBuffer of UTF-8 text."
  [data]
  (let [text (if (instance? ByteBuffer data)
               (str (.decode StandardCharsets/UTF_8 (.duplicate ^ByteBuffer data)))
               data)
        records (LinkedHashMap.)]
    (doseq [[n ^String line] (map vector (iterate inc 1) (str/split-lines text))
            :when (seq line)]
      (let [[k v crc :as fields] (.split line "\t" -1)]
        (when-not (and (= 3 (count fields)) (re-matches #"[0-9a-fA-F]{8}" crc))
          (throw (LGSFormatException. (str "line " n ": expected KEY<TAB>MESSAGE<TAB>CRC"))))
        (when-not (= (Long/parseLong crc 16) (crc32 (str k "\t" v)))
          (throw (LGSChecksumException. (str "line " n ": checksum " crc " does not match"))))
        (.put records k v)))
    [[records] nil]))

(defn lgs-messages
  "The store's messages in log order."
  [this]
  (map val this))
