package app.book;

public class Book {
}
